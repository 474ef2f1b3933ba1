package fennevio.apps.security.firewall.db.objects;

import tiny.lib.sorm.cursor.DbTable;

/**
 * Table access for pending_notifications, with no queries of its own.
 */
public final class PendingNotificationDao extends DbTable<PendingNotification>
{

	public PendingNotificationDao()
	{
		super(PendingNotification.class);
	}
}
