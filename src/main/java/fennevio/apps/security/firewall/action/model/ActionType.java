/*
 * Action kinds, each carrying a fixed integer code from 0 to 3.
 */
package fennevio.apps.security.firewall.action.model;

public enum ActionType {
	None(0), IncomingAction(1), OutgoingAction(2), Notification(3);

	final public int value;

	private ActionType(int value) {

		this.value = value;
	}
}
