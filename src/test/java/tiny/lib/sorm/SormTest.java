package tiny.lib.sorm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.FirewallDbConfig;
import fennevio.apps.security.firewall.db.objects.ActionStorage;
import fennevio.apps.security.firewall.db.objects.AutoReply;
import fennevio.apps.security.firewall.db.objects.CachedBitmap;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.db.objects.PendingNotification;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.phone.call.PhoneEvent;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Index;
import tiny.lib.sorm.annotation.IndexColumn;
import tiny.lib.sorm.annotation.Indexes;
import tiny.lib.sorm.annotation.Table;
import tiny.lib.sorm.cursor.CursorFactory;
import tiny.lib.sorm.cursor.CursorStateListener;
import tiny.lib.sorm.cursor.DbChangeListener;
import tiny.lib.sorm.cursor.DbTable;
import tiny.lib.sorm.cursor.ObservableCollection;
import tiny.lib.sorm.group.GroupList;

@RunWith(RobolectricTestRunner.class)
public class SormTest {

    /** An entity that records the hooks sorm calls on it. */
    @Table(name = "probes")
    @Indexes(indexes = @Index(name = "probe_name", columns = @IndexColumn(name = "name")))
    public static class Probe extends PersistentDbObject {
        static final List<String> calls = new ArrayList<>();
        @Column(unique = true) public String name;
        @Column public long stamp;
        @Column public boolean flag;
        @Column public int[] codes;

        @Override public void onCreate() { calls.add("onCreate " + _id); }
        @Override public void onLoad() { calls.add("onLoad"); }
        @Override public void afterLoad() { calls.add("afterLoad"); }
        @Override protected void onBeforeSave() { calls.add("onBeforeSave"); }
        @Override protected void beforeSave() { calls.add("beforeSave"); }
        @Override protected void onAfterSave() { calls.add("onAfterSave"); }
    }

    public static class Schema implements DbSchema {
        @Override public String getDatabaseName() { return "privatizer"; }
        @Override public List<Class<? extends PersistentDbObject>> getEntityClasses() {
            return Arrays.asList(Probe.class, AutoReply.class, CachedBitmap.class, PendingNotification.class, ActionStorage.class);
        }
        @Override public List<Class<? extends SchemaHelper>> getAuxiliaryClasses() {
            return Arrays.<Class<? extends SchemaHelper>>asList(Step.class);
        }
    }

    static class Step extends SchemaHelper {
    }

    /** Binds the schema as the app's start does; each test has its own files, so the previous test's manager goes. */
    public static void openFresh(Class<? extends DbSchema> schema) throws Exception {
        AppResources.context = RuntimeEnvironment.getApplication();
        ExFactory.initContext(RuntimeEnvironment.getApplication());
        ExFactory.initUiHandler();
        ExFactory.bindImplementation(DbSchema.class, schema);
        ExFactory.bindImplementation(DatabaseManager.class, DatabaseManager.class);
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void openFreshDatabase() throws Exception {
        openFresh(Schema.class);
        Probe.calls.clear();
    }

    private static Probe probe(String name, long stamp) {
        Probe p = new Probe();
        p.name = name;
        p.stamp = stamp;
        return p;
    }

    @Test
    public void saveLoadUpdateDeleteWithHooksInOrder() {
        final List<String> events = new ArrayList<>();
        DbChangeListener listener = new DbChangeListener() {
            @Override public void onDelete(PersistentDbObject obj) { events.add("delete"); }
            @Override public void onUpdate(PersistentDbObject obj) { events.add("update"); }
            @Override public void onInsert(PersistentDbObject obj) { events.add("insert " + obj._id); }
        };
        PersistentDbObject.addObserver(Probe.class, listener);

        Probe p = probe("a b;%", 7);
        p.flag = true;
        p.codes = new int[]{3, 7};
        int id = p.save();
        assertTrue(id > 0);
        assertEquals(Arrays.asList("onBeforeSave", "beforeSave", "onAfterSave"), Probe.calls);

        Probe.calls.clear();
        Probe loaded = Queries.findFirst(Probe.class, "_id = ?", Integer.toString(id));
        assertEquals(Arrays.asList("onCreate " + id, "onLoad", "afterLoad"), Probe.calls);
        assertEquals("a b;%", loaded.name);
        assertEquals(7, loaded.stamp);
        assertTrue(loaded.flag);
        assertArrayEquals(new int[]{3, 7}, loaded.codes);

        loaded.name = null;
        loaded.codes = new int[0];
        assertEquals(id, loaded.save());
        Probe again = Queries.findFirst(Probe.class, "_id = ?", Integer.toString(id));
        assertNull(again.name);
        assertEquals(0, again.codes.length);

        assertTrue(again.delete());
        assertFalse(again.delete());
        assertNull(Queries.findFirst(Probe.class, "_id = ?", Integer.toString(id)));
        assertEquals(Arrays.asList("insert " + id, "update", "delete"), events);
        PersistentDbObject.removeObserver(Probe.class, listener);
    }

    @Test
    public void actionStorageWritesItsMapOnSave() {
        ActionStorage storage = new ActionStorage();
        storage.setValue("callsSoundRingtone", "content://ring");
        storage.setValue("callsLedColor", 42);
        int id = storage.save();
        storage.setValue("callsLedColor", 7);
        storage.save();

        ActionStorage loaded = Queries.findFirst(ActionStorage.class, "_id = ?", Integer.toString(id));
        assertEquals("content://ring", loaded.getValue("callsSoundRingtone"));
        assertEquals(7, loaded.getValue("callsLedColor"));
        assertFalse(loaded.hasValue("messagesEnabled"));
        assertEquals(true, loaded.getValue("messagesEnabled", true));
    }

    private static List<String> rows(String sql) {
        Cursor c = DatabaseManager.getReadableSession().database.rawQuery(sql, null);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }

    @Test
    public void schemaIsCreatedThenCompletedAdditively() {
        DatabaseWrapper db = DatabaseManager.getWritableSession();
        assertTrue(rows("SELECT name FROM sqlite_master WHERE type='table'").containsAll(
                Arrays.asList("probes", "replies", "pictures_cache", "pending_notifications")));
        assertEquals(Arrays.asList("_id", "name", "stamp", "flag", "codes"), rows("SELECT name FROM pragma_table_info('probes')"));
        assertEquals(Arrays.asList("_id", "notifyId", "logEntryId"), rows("SELECT name FROM pragma_table_info('pending_notifications')"));
        // @Column(unique) masks the value in logs: no UNIQUE constraint, two rows with one number.
        new AutoReply("555").save();
        new AutoReply("555").save();
        assertEquals(Arrays.asList("2"), rows("SELECT count(*) FROM replies"));

        db.execSql("DROP TABLE probes");
        db.execSql("CREATE TABLE probes (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSql("DROP INDEX idx_hash");
        SchemaHelper.updateSchema(db, new Schema());
        assertEquals(Arrays.asList("_id", "name", "stamp", "flag", "codes"), rows("SELECT name FROM pragma_table_info('probes')"));
        assertEquals(Arrays.asList("probe_name"), rows("SELECT name FROM sqlite_master WHERE type='index' AND tbl_name='probes'"));
        assertEquals(Arrays.asList("idx_hash"), rows("SELECT name FROM sqlite_master WHERE name='idx_hash'"));
        assertEquals(Arrays.asList("2"), rows("SELECT count(*) FROM replies"));
    }

    @Test
    public void queryBuilderGroupsAndOrEquals() {
        probe("x", 1).save();
        probe("y", 2).save();
        probe("x", 3).save();
        probe("z", 4).save();
        QueryBuilder b = new QueryBuilder().whereEquals("stamp", 9).or();
        // or() then and() leaves AND; orEquals joins with OR again.
        b = b.startGroup().and().orEquals("name", "x").or().and().orEquals("stamp", 4L).or().whereEquals("stamp", 3).endGroup().endGroup();
        QueryBuilder.QueryResult r = b.build();
        assertEquals("stamp = ? AND ( name <> ? OR stamp <> ? OR stamp = ? )", r.selection);
        assertArrayEquals(new String[]{"9", "x", "4", "3"}, r.selectionArgs);

        r = new QueryBuilder().startGroup().orEquals("name", "x").or().whereEquals("stamp", 3).endGroup().startGroup().notEqual("stamp", 2).endGroup().build();
        assertEquals("( name <> ? OR stamp = ? ) AND ( stamp <> ? )", r.selection);
        List<Long> stamps = new ArrayList<>();
        for (Probe p : Queries.query(Probe.class).where(r.selection, r.selectionArgs).iterate()) stamps.add(p.stamp);
        assertEquals(Arrays.asList(3L, 4L), stamps);

        probe("O'Brien", 5).save();
        r = new QueryBuilder().whereEquals("name", "O'Brien").build();
        assertEquals(5, Queries.findFirst(Probe.class, r.selection, r.selectionArgs).stamp);
        r = new QueryBuilder().like("name", "O'B%").build();
        assertEquals(5, Queries.findFirst(Probe.class, r.selection, r.selectionArgs).stamp);
    }

    @Test
    public void cursorCollectionSeesChangesThroughItsObserver() throws Exception {
        DbTable<Probe> table = new DbTable<>(Probe.class);
        probe("x", 1).save();
        ObservableCollection<Probe> list = table.query("stamp", "name = ?", "x");
        assertEquals(1, list.size());
        final CountDownLatch available = new CountDownLatch(1);
        list.addListener(new CursorStateListener() {
            @Override public void onAvailable() { available.countDown(); }
            @Override public void onUnavailable() { }
        });
        probe("x", 2).save();
        probe("y", 3).save();
        for (int i = 0; i < 500 && available.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            available.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, list.size());
        assertEquals(2, list.get(1).stamp);
        list.close();
        assertEquals(0, list.size());
    }

    @Test
    public void iterateSkipsTheOffsetRows() {
        probe("x", 1).save();
        probe("y", 2).save();
        probe("z", 3).save();
        Queries.QueryBuilder<Probe> query = Queries.query(Probe.class);
        query.orderBy = "stamp";
        query.offset = 1;
        tiny.lib.sorm.cursor.ClosableCollection<Probe> rows = query.iterate();
        assertEquals(2, rows.size());
        assertEquals(2, rows.get(0).stamp);
        assertEquals(3, rows.get(1).stamp);
        List<Long> stamps = new ArrayList<>();
        for (Probe p : rows) stamps.add(p.stamp);
        assertEquals(Arrays.asList(2L, 3L), stamps);
        rows.close();
    }

    /** A plain (unkeyed) cursor list over the probes' names; beforeRead runs before each row is read. */
    private static tiny.lib.sorm.cursor.ClosableCollection<String> probeNames(final Runnable beforeRead) {
        return tiny.lib.sorm.cursor.Queries.createCursorList(new CursorFactory<String>() {
            @Override public Cursor newCursor() { return DatabaseManager.getReadableSession().database.rawQuery("SELECT name FROM probes ORDER BY stamp", null); }
            @Override public String newInstance(Cursor c) { beforeRead.run(); return c.getString(0); }
        });
    }

    @Test
    public void closedCursorListIteratesAsEmpty() {
        probe("x", 1).save();
        tiny.lib.sorm.cursor.ClosableCollection<String> list = probeNames(() -> { });
        assertEquals("x", list.iterator().next());
        list.close();
        assertEquals(0, list.size());
        assertFalse(list.iterator().hasNext());
    }

    @Test
    public void cursorListGetWaitsForTheIteratorsRead() throws Exception {
        probe("x", 1).save();
        probe("y", 2).save();
        final CountDownLatch moved = new CountDownLatch(1);
        final String[] got = new String[1];
        final Thread[] other = new Thread[1];
        final tiny.lib.sorm.cursor.ClosableCollection<String>[] list = new tiny.lib.sorm.cursor.ClosableCollection[1];
        list[0] = probeNames(() -> {
            if (other[0] != null) return;
            // Between the iterator's move and its read, another thread reads row 1.
            other[0] = new Thread(() -> { got[0] = list[0].get(1); moved.countDown(); });
            other[0].start();
            try { moved.await(1, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
        assertEquals("x", list[0].iterator().next());
        other[0].join();
        assertEquals("y", got[0]);
    }

    @Test
    public void groupListShrinksWhenItsSourceLosesAGroup() throws Exception {
        probe("x", 1).save();
        probe("y", 2).save();
        Probe z = probe("z", 3);
        z.save();
        GroupList<Probe> groups = new GroupList<>(new DbTable<>(Probe.class).query("stamp", null), (a, b) -> a.name.equals(b.name));
        assertNotNull(groups.groupAt(2));
        assertEquals(3, groups.size());
        final CountDownLatch available = new CountDownLatch(1);
        groups.addListener(new CursorStateListener() {
            @Override public void onAvailable() { available.countDown(); }
            @Override public void onUnavailable() { }
        });
        z.delete();
        for (int i = 0; i < 500 && available.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            available.await(10, TimeUnit.MILLISECONDS);
        }
        for (int i = 0; i < groups.size(); i++) assertNotNull(groups.groupAt(i));
    }

    @Test
    public void dumpAndRestoreRoundTrip() {
        Probe p = probe("semi;colon %25\r\nline", 5);
        p.codes = new int[]{1};
        p.save();
        probe(null, 6).save();
        CachedBitmap bitmap = new CachedBitmap();
        bitmap.pictureUri = "content://x/ü";
        bitmap.save();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(DatabaseManager.getInstance().exportData(out));

        DatabaseWrapper db = DatabaseManager.getWritableSession();
        db.execSql("DELETE FROM probes");
        probe("stray", 9).save();
        db.execSql("DELETE FROM pictures_cache");
        assertTrue(DatabaseManager.getInstance().importData(new ByteArrayInputStream(out.toByteArray())));

        List<Probe> probes = Queries.findAll(Probe.class, null, "_id", null);
        assertEquals(2, probes.size());
        assertEquals("semi;colon %25\r\nline", probes.get(0).name);
        assertArrayEquals(new int[]{1}, probes.get(0).codes);
        assertNull(probes.get(1).name);
        assertNull(probes.get(1).codes);
        assertEquals(6, probes.get(1).stamp);
        assertEquals("content://x/ü", Queries.findFirst(CachedBitmap.class, null).pictureUri);
    }

    @Test
    public void exportToAFullDiskFails() {
        probe("x", 1).save();
        OutputStream full = new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("No space left on device"); }
        };
        assertFalse(DatabaseManager.getInstance().exportData(full));
    }

    @Test
    public void firewallSchemaIsCreatedThenReopenedAdditively() throws Exception {
        openFresh(FirewallDbConfig.class);
        new AutoReply("555").save();
        DatabaseManager.getWritableSession().execSql("DROP TABLE sms_parts");
        // A new process: a new manager over the same file, its schema not yet checked.
        openFresh(FirewallDbConfig.class);
        DatabaseManager.schemaReady = false;
        List<String> tables = rows("SELECT name FROM sqlite_master WHERE type='table'");
        for (Class<? extends PersistentDbObject> entity : new FirewallDbConfig().getEntityClasses()) {
            assertTrue(entity.getName(), tables.contains(PersistentDbObject.getTableName(entity)));
        }
        assertEquals(Arrays.asList("1"), rows("SELECT count(*) FROM replies"));
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("privatizer").exists());
    }

    @Test
    public void entryNumbersAreBoundAfterLoadAndGoWithTheEntry() throws Exception {
        openFresh(FirewallDbConfig.class);
        Entry entry = new Entry();
        entry.numberName = "Bob";
        entry.addNumber(PhoneEvent.newEvent(EventType.Call, EventSide.Incoming, "+15550001234", 0));
        int id = entry.save();

        Entry loaded = Queries.findFirst(Entry.class, "_id = ?", Integer.toString(id));
        assertEquals(1, loaded.getNumbers().size());
        assertTrue(loaded.containsContact(PhoneEvent.newEvent(EventType.Sms, EventSide.Incoming, "+15550001234", 0)));
        assertFalse(loaded.containsContact(PhoneEvent.newEvent(EventType.Sms, EventSide.Incoming, "+15550009999", 0)));
        loaded.addNumber(PhoneEvent.newEvent(EventType.Call, EventSide.Incoming, "+15550009999", 0));
        assertEquals(Arrays.asList("2"), rows("SELECT count(*) FROM entry_numbers WHERE entryId = " + id));

        assertTrue(loaded.delete());
        assertEquals(Arrays.asList("0"), rows("SELECT count(*) FROM entry_numbers"));
    }

    private static void log(int contact, EventType type, EventSide side, int mmsState, String body) {
        LogEntry log = new LogEntry();
        log.contactId = contact;
        log.entryType = type.code;
        log.side = side.code;
        log.mmsState = mmsState;
        log.body = body;
        log.dateTime = body.hashCode();
        log.save();
    }

    @Test
    public void logsHideIncomingMmsNotYetDownloaded() throws Exception {
        openFresh(FirewallDbConfig.class);
        log(5, EventType.Sms, EventSide.Incoming, LogEntry.STATUS_SENDING, "a");
        log(5, EventType.Mms, EventSide.Incoming, LogEntry.STATUS_SENDING, "b");
        log(5, EventType.Mms, EventSide.Incoming, LogEntry.STATUS_DELIVERED, "c");
        log(5, EventType.Mms, EventSide.Incoming, LogEntry.STATUS_FAILED, "d");
        log(5, EventType.Mms, EventSide.Outgoing, LogEntry.STATUS_SENDING, "e");
        log(6, EventType.Sms, EventSide.Incoming, LogEntry.STATUS_SENDING, "f");

        List<String> bodies = new ArrayList<>();
        for (LogEntry log : FirewallDb.getInstance().draftTable.queryByEntry(5, "dateTime", EventType.Sms, EventType.Mms)) {
            bodies.add(log.body);
        }
        assertEquals(Arrays.asList("a", "c", "d", "e"), bodies);
        bodies.clear();
        for (LogEntry log : FirewallDb.getInstance().draftTable.getAll("dateTime")) {
            bodies.add(log.body);
        }
        assertEquals(Arrays.asList("a", "c", "d", "e", "f"), bodies);
    }
}
