package fennevio.apps.security.firewall.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fennevio.apps.security.firewall.DeviceHost;
import fennevio.apps.security.firewall.action.model.ActionHandler;
import fennevio.apps.security.firewall.action.model.CallResponse;
import fennevio.apps.security.firewall.action.model.SecurityMode;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import tiny.lib.phone.daemon.service.PhoneDaemonInterface;
import tiny.lib.root.ServiceManagerRef;

/**
 * Screening verdicts at UpdateService's level, started by the intents the phone daemon sends (the blocked
 * and unknown call and SMS run end to end in PhoneDaemonTest); also the device helpers of this area's tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreeningTest {

    /** The phone daemon's end of the binder: records what the app sends back. */
    public static class Daemon extends PhoneDaemonInterface.Stub {
        public final List<Intent> sent = new CopyOnWriteArrayList<>();
        public void dispatchIntent(String target, Intent intent, int timeout) { }
        public int getSimCount() { return 1; }
        public int getSimState(int slot) { return 5; }
        public int getStatus() { return 1; }
        public int getVersion() { return 147; }
        public void reset() { }
        public void setOom(int pid, int adj) { }
        public void shutdown() { }
        public void startServiceIntent(Intent intent, int timeout, int startId) { sent.add(intent); }

        public Intent await(int count) throws InterruptedException {
            for (int i = 0; i < 500 && sent.size() < count; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue("daemon got " + sent.size() + " of " + count, sent.size() >= count);
            return sent.get(count - 1);
        }
    }

    /** Fresh database and entity cache for this test's files; the device's providers; a daemon. */
    public static Daemon startDevice() throws Exception {
        // sweeps a previous test left queued don't run on this test's device
        ((android.os.Handler) org.robolectric.util.ReflectionHelpers.getField(Sweeper.getInstance(), "handler"))
                .removeCallbacksAndMessages(null);
        Thread.sleep(200);
        DeviceHost.freshDatabase();
        Field cache = Class.forName("tiny.lib.sorm.cursor.EntityCache").getDeclaredField("instancesByClass");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        DeviceHost.start();
        Daemon daemon = new Daemon();
        try {
            ServiceManagerRef.addService("user.kjrnlfb", daemon);
        } catch (RuntimeException hostHasNoServiceManager) {
            // kept by ServiceManagerRef all the same
        }
        // the phone's one SIM subscription, for SmsManager's default instance
        org.robolectric.util.ReflectionHelpers.setField(android.telephony.SmsManager.getDefault(), "mSubId", 1);
        org.robolectric.Shadows.shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        return daemon;
    }

    /** A protected contact as the entry screen saves it. */
    public static Entry saveEntry(String name, String number, SecurityMode mode, CallResponse response) {
        Entry entry = new Entry();
        entry.numberName = name;
        EntryNumber n = new EntryNumber();
        n.setNumber(number);
        entry.addNumber(n);
        entry.save();
        ActionHandler action = entry.getAction();
        action.getProperties().handleMethod.set(mode);
        action.getProperties().blockMethod.set(response);
        action.getStorage().save();
        return entry;
    }

    /** Waits until the background threads have produced a value; the host's clock runs on meanwhile. */
    public static <T> T poll(java.util.concurrent.Callable<T> value) throws Exception {
        for (int i = 0; i < 3000; i++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        }
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            System.out.println("DBGT " + t.getKey());
            for (StackTraceElement e : t.getValue()) System.out.println("DBGT    " + e);
        }
        throw new AssertionError("timed out");
    }

    static LogEntry latest(final Entry entry, final tiny.lib.phone.message.EventType type) throws Exception {
        return poll(() -> FirewallDb.getInstance().logEntries.findLatest(entry.getId(), type));
    }

    static void start(Intent intent) {
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    static Intent callEvent(String key, String number, boolean alive) {
        return UpdateService.createActionIntent("privatizer_manager_event").putExtra("type", 0)
                .putExtra("key", key).putExtra("numberTranslated", number).putExtra("callAlive", alive)
                .putExtra("isNew", true).putExtra("currState", 0);
    }

    private Daemon daemon;

    @Before
    public void setUp() throws Exception {
        daemon = startDevice();
    }

    @Test
    public void secureModeHoldsTheCallForThePattern() throws Exception {
        Entry entry = saveEntry("Secret", "+15551234567", SecurityMode.Secure, CallResponse.HangUp);

        start(callEvent("k3", "+15551234567", true));
        Intent verdict = daemon.await(1);
        assertEquals(tiny.lib.phone.call.CallAction.Ignore.code, verdict.getIntExtra("action", -1));
        Intent screen = poll(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedActivity());
        assertEquals(fennevio.apps.security.firewall.ui.InCallActivity.class.getName(), screen.getComponent().getClassName());
        // the host shows the pattern screen (its ringtone plays for 3 s)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        Robolectric.buildActivity(fennevio.apps.security.firewall.ui.InCallActivity.class, screen).setup();

        // the caller hangs up before the pattern is drawn: a missed call
        start(callEvent("k3", "+15551234567", false));
        assertEquals(tiny.lib.phone.message.EventSide.Missed.code, latest(entry, tiny.lib.phone.message.EventType.Call).side);
    }

    @Test
    public void blockedCallerGetsOneAutoReplyPerInterval() throws Exception {
        final Entry entry = saveEntry("Blocked", "+15551234567", SecurityMode.Block, CallResponse.Ignore);
        ActionHandler action = entry.getAction();
        action.getProperties().smsReplyEnabled.set(true);
        action.getProperties().smsReplyText.set("busy, call later");
        action.getStorage().save();
        final tiny.lib.phone.message.EventType sms = tiny.lib.phone.message.EventType.Sms;

        start(callEvent("k1", "+15551234567", true));
        LogEntry reply = latest(entry, sms);
        assertEquals("busy, call later", reply.body);
        assertEquals(tiny.lib.phone.message.EventSide.Outgoing.code, reply.side);
        assertEquals("+15551234567", poll(() -> org.robolectric.Shadows.shadowOf(android.telephony.SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams()).getDestinationAddress());

        start(callEvent("k2", "+15551234567", true));
        poll(() -> FirewallDb.getInstance().logEntries.queryLogsForEntry(entry.getId(),
                tiny.lib.phone.message.EventType.Call).count() == 2);
        Thread.sleep(500);
        assertEquals(1, FirewallDb.getInstance().logEntries.queryLogsForEntry(entry.getId(), sms).count());

        // with no interval, the same reply again within the minute is logged as a reply of its own
        fennevio.apps.security.firewall.config.Config.setAutoRepliesFreqIndex(0);
        start(callEvent("k3", "+15551234567", true));
        poll(() -> FirewallDb.getInstance().logEntries.queryLogsForEntry(entry.getId(), sms).count() == 2);
    }
}
