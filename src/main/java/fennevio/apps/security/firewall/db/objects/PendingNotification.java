package fennevio.apps.security.firewall.db.objects;

import fennevio.apps.security.firewall.notifications.EventNotification;
import fennevio.apps.security.firewall.notifications.NotifyManager;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Table;

/**
 * A queued notification for a log entry.
 */
@Table(name = "pending_notifications")
public class PendingNotification extends PersistentDbObject {
    public static final String _notifyId = "notifyId";
    @Column
    public int notifyId;
    @Column
    public int logEntryId;

    /**
     * Posts each notification built for a pending entry, tagged with the firewall entry it belongs to.
     */
    static final class EntryTaggedPoster implements FunctionalTypes.Consumer {
        final Entry entry;
        final PendingNotification pendingNotification;

        EntryTaggedPoster(PendingNotification pendingNotification, Entry entry) {
            this.pendingNotification = pendingNotification;
            this.entry = entry;
        }

        @Override
        public final void accept(Object object) {
            EventNotification notification = (EventNotification) object;
            // Set before posting so the notification carries the owning entry's id and its log
            // entry's, which the new pending row keeps.
            notification.mEntryId = this.entry._id;
            notification.mLogEntryId = this.pendingNotification.logEntryId;
            NotifyManager.postNotification(notification);
        }
    }
}
