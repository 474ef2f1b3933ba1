/*
 * Abstract base for handlers that pair an Action with the ActionStorage it reads from. Subclasses
 * implement matches, which tests an entry against a phone event, and handle, which acts on them
 * with a log entry. Preferences are read through the storage on each call.
 */
package fennevio.apps.security.firewall.action.model;

import fennevio.apps.security.firewall.notifications2.NotificationPreferences;
import fennevio.apps.security.firewall.db.objects.Action;
import fennevio.apps.security.firewall.db.objects.ActionStorage;
import fennevio.apps.security.firewall.db.objects.Entry;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.call.PhoneEvent;

public abstract class ActionHandler {

	/**
	 * Both fields are set once in the constructor and are never null-checked.
	 */
	protected final Action action;
	protected final ActionStorage storage;

	public final NotificationPreferences getProperties() {

		// Nothing is cached here; this returns whatever the storage holds at call time.
		return storage.properties;
	}

	/** The entry screen binds its views to the same preferences object. */
	public final NotificationPreferences getBinding() {

		return getProperties();
	}

	public final ActionStorage getStorage() {

		return storage;
	}

	// ==========================================================================

	public ActionHandler(Action action, ActionStorage storage) {

		this.action = action;
		this.storage = storage;
	}

	// ==========================================================================

	public abstract boolean matches(Entry entry, PhoneEvent event);

	// ==========================================================================

	public abstract void handle(Entry entry, PhoneEvent event, LogEntry2 logEntry);
}
