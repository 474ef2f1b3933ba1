/*
 * Holds one shared set of table accessors, created in the static initializer and reached through
 * getInstance. Generic tables get a DbQueryable from Queries.createEntityList. Logs, drafts,
 * pending notifications, auto-replies and actions use their own DAO classes. Three more fields are
 * only second names for existing DAOs, not further tables.
 */
package fennevio.apps.security.firewall.db;

import fennevio.apps.security.firewall.db.objects.Action;
import fennevio.apps.security.firewall.db.objects.ActionDao;
import fennevio.apps.security.firewall.db.objects.ActionStorage;
import fennevio.apps.security.firewall.db.objects.AutoReplyDao;
import fennevio.apps.security.firewall.db.objects.DraftDao;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;
import fennevio.apps.security.firewall.db.objects.LatestEvent;
import fennevio.apps.security.firewall.db.objects.LogEntryDao;
import fennevio.apps.security.firewall.db.objects.PendingNotificationDao;

import tiny.lib.sorm.cursor.DbQueryable;
import tiny.lib.sorm.cursor.Queries;

public final class FirewallDb {
    public final ActionDao actions;

    public final DbQueryable<ActionStorage> actionStorages;

    public final DbQueryable<Entry> entries;

    public final DbQueryable<EntryNumber> entryNumbers;

    public final LogEntryDao logEntries, draftTable;

    public final DraftDao drafts;

    public final PendingNotificationDao pendingNotifications, pendingTable;

    public final DbQueryable<LatestEvent> latestEvents;

    public final AutoReplyDao autoReplies, logTable;

    private static FirewallDb instance;

    private FirewallDb() {
        actionStorages = Queries.createEntityList(ActionStorage.class);
        entries = Queries.createEntityList(Entry.class);
        actions = new ActionDao(Action.class);
        entryNumbers = Queries.createEntityList(EntryNumber.class);
        logEntries = new LogEntryDao();
        drafts = new DraftDao();
        pendingNotifications = new PendingNotificationDao();
        latestEvents = Queries.createEntityList(LatestEvent.class);
        autoReplies = new AutoReplyDao();
        // draftTable, pendingTable and logTable point at the same objects as logEntries,
        // pendingNotifications and autoReplies. logTable is therefore the auto-reply DAO, and
        // draftTable is the log DAO.
        draftTable = logEntries;
        pendingTable = pendingNotifications;
        logTable = autoReplies;
    }

    public static FirewallDb getInstance() {
        return instance;
    }

    static {
        // Because creation is eager, getInstance returns a built object once the class is
        // initialised.
        instance = new FirewallDb();
    }
}
