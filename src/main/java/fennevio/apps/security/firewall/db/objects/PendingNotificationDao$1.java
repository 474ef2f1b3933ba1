package fennevio.apps.security.firewall.db.objects;

import fennevio.apps.security.firewall.notifications2.EntryAction;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.notifications.EventNotification;
import tiny.lib.misc.collections.FunctionalArrayList;
import tiny.lib.misc.collections.FunctionalList;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.message.EventType;

/**
 * Builds and posts the notifications for one pending notification, using the action settings of
 * the firewall entry that owns its log entry.
 */
public final class PendingNotificationDao$1 implements FunctionalTypes.Consumer
{
    final PendingNotificationDao dao;

    public PendingNotificationDao$1(PendingNotificationDao dao)
    {
        this.dao = dao;
    }

	@Override
	public final void accept(final Object element)
	{
		final PendingNotification pendingNotification = (PendingNotification) element;

		LogEntry log = (LogEntry) FirewallDb.getInstance().draftTable.getById(pendingNotification.logEntryId);
		// A pending notification whose log row no longer exists is skipped.
		if (log != null) {
			final Entry entry = log.getContactEntry();

			final ActionStorage actionStorage = entry.getAction().getStorage();

			FunctionalList<EventNotification> notifications = new FunctionalArrayList<EventNotification>();

			// For calls, both the sound and the status-bar notification require
			// notificationEnabled, and they use the call settings.
			if (log.getType() == EventType.Call)
			{
				if (actionStorage.properties.notificationEnabled.get().booleanValue())
				{
					if (actionStorage.properties.soundEnabled.get().booleanValue())
					{
						notifications.add(EntryAction.buildSoundNotification(entry.getId(), log.getType().code, actionStorage.properties.callSoundSource,
								actionStorage.properties.callSoundLevel, actionStorage.properties.callVibrate, actionStorage.properties.callVibrateRepeat,
                                actionStorage.properties.callSoundRingtone));
					}

					if (actionStorage.properties.callOtherEnabled.get().booleanValue())
					{
						notifications.add(EntryAction.buildStatusBarNotification(entry.getId(), log.getType().code, actionStorage.properties.callStatusBar));
					}
				}
			}

			else
			{
				if (actionStorage.properties.notificationEnabled.get().booleanValue())
				{
					if (actionStorage.properties.soundEnabled.get().booleanValue())
					{
						notifications.add(EntryAction.buildSoundNotification(entry.getId(), log.getType().code, actionStorage.properties.smsSoundSource,
								actionStorage.properties.smsSoundLevel, actionStorage.properties.smsVibrate, actionStorage.properties.smsVibrateRepeat,
                                actionStorage.properties.smsSoundRingtone));
					}
				}

				// For other event types, the status-bar notification depends only on smsEnabled,
				// not on notificationEnabled.
				if (actionStorage.properties.smsEnabled.get().booleanValue())
				{
					notifications.add(EntryAction.buildStatusBarNotification(entry.getId(), log.getType().code, actionStorage.properties.smsStatusBar));
				}
			}

			// Notifications are posted in the order they were built, sound first, each tagged with
			// the entry id.
			notifications.forEach(new PendingNotification$1(pendingNotification, entry));
		}
	}
}
