package fennevio.apps.security.firewall.db.objects;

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
}
