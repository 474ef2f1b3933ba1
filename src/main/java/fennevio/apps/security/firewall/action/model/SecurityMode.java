/*
 * Security modes with stable integer codes, decoded by a linear search.
 */
package fennevio.apps.security.firewall.action.model;

public enum SecurityMode {
	Block(0), Secure(1), Sweep(2);
	final public int value;

	private SecurityMode(int value) {

		this.value = value;
	}

	public static SecurityMode fromValue(int value) {

		for (SecurityMode mode : SecurityMode.values()) {
			if (value == mode.value) return mode;
		}

		// Unknown codes, such as -1, fall back to Sweep, not Block.
		return SecurityMode.Sweep;
	}
}
