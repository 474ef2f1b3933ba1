/*
 * Turns queued pending notifications back into posted ones. PendingNotificationPoster handles one
 * queued row at a time: it removes the row, then reloads its log entry and the owning entry's
 * action storage. It builds sound and status-bar notifications from either the call settings or
 * the message settings. Each one is then posted through PendingNotification.EntryTaggedPoster,
 * tagged with the entry id and the log entry id.
 */
package fennevio.apps.security.firewall.db.objects;

import fennevio.apps.security.firewall.notifications2.EntryAction;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.notifications.EventNotification;
import tiny.lib.misc.collections.FunctionalArrayList;
import tiny.lib.misc.collections.FunctionalList;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.message.EventType;
import tiny.lib.sorm.cursor.DbTable;

public final class PendingNotificationDao extends DbTable<PendingNotification>
{

	public PendingNotificationDao()
	{
		super(PendingNotification.class);
	}

	public static final class PendingNotificationPoster implements FunctionalTypes.Consumer
	{
	    /**
	     * All removals go through this DAO.
	     */
	    final PendingNotificationDao dao;

	    public PendingNotificationPoster(PendingNotificationDao dao)
	    {
	        this.dao = dao;
	    }

		@Override
		public final void accept(final Object element)
		{
			final PendingNotification pendingNotification = (PendingNotification) element;
			// Posting saves a new pending row, so the old one goes.
			dao.remove(pendingNotification);

			// The row is already removed, so if its log entry no longer exists, the notification
			// is dropped without posting anything.
			LogEntry log = (LogEntry) FirewallDb.getInstance().draftTable.getById(pendingNotification.logEntryId);
			if (log != null) {
				// The entry, its action and the storage are all dereferenced without null checks,
				// so each must exist for any log entry that is still present.
				final Entry entry = log.getContactEntry();

				final ActionStorage actionStorage = entry.getAction().getStorage();

				FunctionalList<EventNotification> notifications = new FunctionalArrayList<EventNotification>();

				// For calls, both the sound and the status-bar notification require callsEnabled,
				// and they use the call settings.
				if (log.getType() == EventType.Call)
				{
					if (actionStorage.properties.callsEnabled.get().booleanValue())
					{
						if (actionStorage.properties.callsSoundEnabled.get().booleanValue())
						{
							// Here the sound setting feeds buildCallNotification and the
							// status-bar setting feeds buildSoundNotification; the message branch
							// uses the same pairing.
							notifications.add(EntryAction.buildCallNotification(entry.getId(), log.getType().code, actionStorage.properties.callsSoundRingtone));
						}

						if (actionStorage.properties.callsStatusBarEnabled.get().booleanValue())
						{
							notifications.add(EntryAction.buildSoundNotification(entry.getId(), log.getType().code, actionStorage.properties.callsStatusBarTitle,
									actionStorage.properties.callsStatusBarText, actionStorage.properties.callsStatusBarIcon,
									actionStorage.properties.callsStatusBarTimeOutEnabled, actionStorage.properties.callsStatusBarTimeOutValue));
						}
					}
				}

				else
				{
					if (actionStorage.properties.messagesEnabled.get().booleanValue())
					{
						if (actionStorage.properties.messagesSoundEnabled.get().booleanValue())
						{
							// The message sound reuses buildCallNotification, this time with the
							// messages ringtone.
							notifications.add(EntryAction.buildCallNotification(entry.getId(), log.getType().code, actionStorage.properties.messagesSoundRingtone));
						}
					}

					// For other event types, the status-bar notification depends only on
					// messagesStatusBarEnabled, not on messagesEnabled.
					if (actionStorage.properties.messagesStatusBarEnabled.get().booleanValue())
					{
						notifications.add(EntryAction.buildSoundNotification(entry.getId(), log.getType().code, actionStorage.properties.messagesStatusBarTitle,
								actionStorage.properties.messagesStatusBarText, actionStorage.properties.messagesStatusBarIcon,
								actionStorage.properties.messagesStatusBarTimeOutEnabled, actionStorage.properties.messagesStatusBarTimeOutValue));
					}
				}

				// Notifications are tagged and posted in the order they were built; an empty list
				// posts nothing.
				notifications.forEach(new PendingNotification.EntryTaggedPoster(pendingNotification, entry));
			}
		}
	}
}
