/*
 * Typed notification with no timeout; its getKey lets the pool keep only one notification per key.
 */
package fennevio.apps.security.firewall.notifications;

public abstract class KeyedNotification extends TypedNotification {

	public abstract int getKey();

	public KeyedNotification() {
	}

	public KeyedNotification( final int id, final int eventType ) {
		super( id, 0, eventType );
	}
}
