/*
 * Adds an event type, saved with the other bundle keys, to the id and timeout an EventNotification
 * carries.
 */
package fennevio.apps.security.firewall.notifications;

import tiny.lib.bundle.annotation.BundleKey;

public abstract class TypedNotification extends EventNotification {

	@BundleKey
	int mEventType;

	public TypedNotification( final int id, final long timeOut, final int eventType ) {
		super( id, timeOut );
		mEventType = eventType;
	}

	public TypedNotification() {
	}
}
