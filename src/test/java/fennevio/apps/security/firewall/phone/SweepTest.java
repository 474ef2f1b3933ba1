package fennevio.apps.security.firewall.phone;

import static fennevio.apps.security.firewall.phone.ScreeningTest.poll;
import static fennevio.apps.security.firewall.phone.ScreeningTest.saveEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fennevio.apps.security.firewall.action.model.CallResponse;
import fennevio.apps.security.firewall.action.model.SecurityMode;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;

/** Sweeping a protected contact's records out of the phone's own logs, and exporting them back. */
@RunWith(RobolectricTestRunner.class)
public class SweepTest {

    private static final String NUMBER = "+15551234567";
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        ScreeningTest.startDevice();
    }

    private void call(String number, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() - 60000);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, 12);
        cr.insert(CallLog.Calls.CONTENT_URI, v);
    }

    private void sms(String box, String body) {
        ContentValues v = new ContentValues();
        v.put("address", NUMBER);
        v.put("date", System.currentTimeMillis() - 30000);
        v.put("body", body);
        cr.insert(Uri.parse("content://sms/" + box), v);
    }

    private void mms() {
        ContentValues v = new ContentValues();
        v.put("date", System.currentTimeMillis() / 1000);
        v.put("m_type", 132);
        v.put("sub", "holiday");
        Uri pdu = cr.insert(Uri.parse("content://mms/inbox"), v);
        ContentValues a = new ContentValues();
        a.put("address", NUMBER);
        a.put("type", 137);
        cr.insert(Uri.parse("content://mms/" + pdu.getLastPathSegment() + "/addr"), a);
        ContentValues p = new ContentValues();
        p.put("ct", "text/plain");
        p.put("text", "photos attached");
        cr.insert(Uri.parse("content://mms/" + pdu.getLastPathSegment() + "/part"), p);
    }

    private int rows(String uri) {
        try (Cursor c = cr.query(Uri.parse(uri), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void sweepMovesTheContactsRecordsIntoTheApp() throws Exception {
        Entry entry = saveEntry("Hidden", NUMBER, SecurityMode.Block, CallResponse.Ignore);
        call(NUMBER, CallLog.Calls.INCOMING_TYPE);
        call("+15550000000", CallLog.Calls.OUTGOING_TYPE);
        sms("inbox", "meet at noon");
        mms();

        final CountDownLatch done = new CountDownLatch(1);
        Sweeper.getInstance().sweepEntry(0, entry, false, false, false, done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));

        assertEquals(1, rows("content://call_log/calls"));
        assertEquals(0, rows("content://sms"));
        assertEquals(0, rows("content://mms"));
        assertEquals(EventSide.Incoming.code, FirewallDb.getInstance().logEntries.findLatest(entry.getId(), EventType.Call).side);
        assertEquals("meet at noon", FirewallDb.getInstance().logEntries.findLatest(entry.getId(), EventType.Sms).body);
        assertNotNull(FirewallDb.getInstance().logEntries.findLatest(entry.getId(), EventType.Mms).mmsUri);
    }

    @Test
    public void messagesOtherAppsWriteAreCaughtAndSwept() throws Exception {
        Config.setWizardComplete(true);
        Entry entry = saveEntry("Hidden", NUMBER, SecurityMode.Block, CallResponse.Ignore);
        ScreeningTest.start(fennevio.apps.security.firewall.phone.UpdateService.createActionIntent("ACTION_CONFIG_CHANGED"));
        poll(() -> !org.robolectric.Shadows.shadowOf(cr).getContentObservers(
                tiny.lib.phone.utils.PhoneBookUtils.ContentUris2.MmsSmsUris.baseUri).isEmpty());

        sms("sent", "on my way");
        mms();
        assertTrue(poll(() -> rows("content://sms") == 0 && rows("content://mms") == 0));
        LogEntry log = FirewallDb.getInstance().logEntries.findLatest(entry.getId(), EventType.Sms);
        assertEquals("on my way", log.body);
        assertEquals(EventSide.Outgoing.code, log.side);
        assertTrue(poll(Config::isRootRequested));
    }

    @Test
    public void exportPutsTheContactsLogsBackIntoThePhone() throws Exception {
        Entry entry = saveEntry("Hidden", NUMBER, SecurityMode.Block, CallResponse.Ignore);
        call(NUMBER, CallLog.Calls.MISSED_TYPE);
        final CountDownLatch done = new CountDownLatch(1);
        Sweeper.getInstance().sweepEntry(0, entry, false, false, false, done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));

        // what EntriesFragment runs over the contact's logs before deleting it (its test exports an SMS)
        final int[] exported = new int[1];
        FirewallDb.getInstance().logEntries.forContact(entry.getId(), null).forEach(new LogEntryCallback(
                PhoneLogger.LoggerHolder.getInstance(), new PhoneLogger.ProgressListener() {
                    @Override public void onProgress(int progress) { exported[0] = progress; }
                    @Override public void onDone() { }
                    @Override public void onError(int errorCode) { }
                }));
        assertEquals(1, exported[0]);
        try (Cursor c = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(CallLog.Calls.MISSED_TYPE, c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
        }
    }
}
