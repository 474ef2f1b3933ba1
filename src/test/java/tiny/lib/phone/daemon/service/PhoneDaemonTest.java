package tiny.lib.phone.daemon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static fennevio.apps.security.firewall.DeviceHost.rild;
import static fennevio.apps.security.firewall.DeviceHost.rilj;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import fennevio.apps.security.firewall.DeviceHost;
import fennevio.apps.security.firewall.action.model.CallResponse;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.phone.UpdateService;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.daemon.command.handler.BaseCommandHandler;
import tiny.lib.phone.mms.MmsWapPushTest;
import tiny.lib.sorm.Queries;

/**
 * The phone daemon on the rooted-device stand-in, from the radio (stand-in rild) to the app
 * (UpdateService) and back: the start-up handshake and subscription, then calls and SMS screened.
 * The test plays the Android host (DeviceHost.runServices): it delivers what is posted to the main
 * thread and starts the services that are asked for, while the daemon runs on its own threads.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDaemonTest {

    private static final String BLOCKED = "+15550100", UNKNOWN = "+15550200", MMS_SENDER = "+15550001";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DeviceHost.freshDatabase();
        DeviceHost.start();
    }

    @After
    public void tearDown() throws Exception {
        if (DaemonService.isServiceAlive2()) {
            DaemonService.InstanceHolder.instance.shutdownService();
        }
        DeviceHost.runServices();
        DeviceHost.stopServices();
    }

    private void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("waited in vain: " + what, System.currentTimeMillis() < end);
            DeviceHost.runServices();
            Thread.sleep(5);
        }
    }

    /** Job 21: root was granted, the app asks for its subscription, the daemon starts and takes it. */
    private void startDaemon() throws Exception {
        fennevio.apps.security.firewall.config.Config.setRootRequested(true);
        app.startService(UpdateService.createActionIntent("ACTION_CONFIG_CHANGED"));
        await("the daemon registers", () -> DaemonService.isServiceAlive2());
        await("RILJ connects, then the daemon to rild", () -> rild.isConnected());
        Field f = DaemonSystemService.class.getDeclaredField("instance");
        f.setAccessible(true);
        final BaseCommandHandler pp = (BaseCommandHandler) ((DaemonSystemService) f.get(null)).pairs.get(0).handler.getHandler(3000);
        await("the app subscribes", () -> pp.hasSubscriber("BaseCallHandler.ACTION_CALL_EVENT")
                && pp.hasSubscriber("BaseCallHandler.ACTION_SMS_EVENT"));
    }

    /** A protected entry for the number, blocking calls by hanging up. */
    public static void protect(String number) {
        Entry entry = new Entry();
        entry.numberName = "Blocked";
        EntryNumber n = new EntryNumber();
        n.setNumber(number);
        entry.addNumber(n);
        entry.save();
        entry.getAction().getProperties().blockMethod.set(CallResponse.HangUp);
        entry.getAction().getStorage().save();
    }

    /** Job 22: a call from a blocked number is kept from the phone, hung up at rild and logged as missed. */
    @Test
    public void callFromBlockedNumberIsHungUp() throws Exception {
        protect(BLOCKED);
        startDaemon();

        rild.ring(BLOCKED);

        await("the hang-up", () -> rild.hangups.contains(BLOCKED));
        assertFalse(rilj.calls.contains(BLOCKED));
        await("the missed call in the app's log", () -> Queries.findFirst(LogEntry.class, "entryType = ? AND side = ?",
                Integer.toString(EventType.Call.code), Integer.toString(EventSide.Missed.code)) != null);
    }

    /** Job 22: a call from a number no entry holds is let through to the phone. */
    @Test
    public void callFromUnknownNumberReachesThePhone() throws Exception {
        protect(BLOCKED);
        startDaemon();

        rild.ring(UNKNOWN);

        await("the call at RILJ", () -> rilj.calls.contains(UNKNOWN));
        assertTrue(rild.hangups.isEmpty());
    }

    /** Job 23: an SMS from a blocked number is dropped and logged with its body; one from an unknown number passes. */
    @Test
    public void smsFromBlockedNumberIsKeptAndLogged() throws Exception {
        protect(BLOCKED);
        startDaemon();

        rild.receiveSms(deliverPdu(BLOCKED, "secret"));
        await("the log entry", () -> Queries.findFirst(LogEntry.class, "body = ?", "secret") != null);
        rild.receiveSms(deliverPdu(UNKNOWN, "hello"));
        await("the unknown SMS at RILJ", () -> rilj.sms.size() > 0);

        assertEquals(1, rilj.sms.size());
        assertEquals(hex(deliverPdu(UNKNOWN, "hello")), rilj.sms.get(0));
    }

    /** Job 23: the parts of a multipart SMS are kept until all came, then reach the phone together. */
    @Test
    public void multipartSmsReachesThePhoneWhenComplete() throws Exception {
        startDaemon();
        byte[] first = partPdu(UNKNOWN, 1, "Hello, "), second = partPdu(UNKNOWN, 2, "world");

        rild.receiveSms(first);
        rild.receiveSms(second);

        await("both parts at RILJ", () -> rilj.sms.size() == 2);
        assertEquals(Arrays.asList(hex(first), hex(second)), rilj.sms);
    }

    /** Job 24: an MMS notification from a blocked sender is kept from the phone, stored and logged. */
    @Test
    public void mmsNotificationFromBlockedSenderIsKeptAndStored() throws Exception {
        protect(MMS_SENDER);
        startDaemon();

        rild.receiveSms(wapPushPdu(UNKNOWN, MmsWapPushTest.notificationInd("http://mmsc/m1")));

        await("the MMS in the app's log", () -> Queries.findFirst(LogEntry.class, "entryType = ? AND mmsNotifyUri IS NOT NULL",
                Integer.toString(EventType.Mms.code)) != null);
        assertTrue(rilj.sms.isEmpty());
    }

    /** Job 37: when the phone's RILJ goes and comes back, the daemon serves it again over a new rild connection. */
    @Test
    public void restartedPhoneIsServedAgain() throws Exception {
        startDaemon();
        rilj.disconnect();
        await("RILJ connects again, then the daemon to rild", () -> rild.connections == 2);
        rild.ring(UNKNOWN);

        await("the call at RILJ", () -> rilj.calls.contains(UNKNOWN));
    }

    /** Each app that subscribes takes a call handler of its own and keeps it. */
    @Test
    public void eachAppTakesItsOwnCallHandler() {
        DaemonSystemService daemon = new DaemonSystemService(app, 0);

        assertEquals(3000, daemon.callHandlerOf(app.getPackageName()));
        assertEquals(4000, daemon.callHandlerOf("another.app"));
        assertEquals(3000, daemon.callHandlerOf(app.getPackageName()));
    }

    /** The start of an SMS-DELIVER PDU (no SMSC) from the international number, up to the user data. */
    private static ByteArrayOutputStream deliver(String number, int firstOctet, int dcs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = number.substring(1);
        out.write(0);
        out.write(firstOctet);
        out.write(digits.length());
        out.write(0x91);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0);
        out.write(dcs);
        byte[] scts = {0x62, 0x21, 0x71, 0x51, 0x30, 0x00, 0x00};
        out.write(scts, 0, scts.length);
        return out;
    }

    /** A text SMS in the GSM 7-bit alphabet. */
    static byte[] deliverPdu(String number, String text) {
        ByteArrayOutputStream out = deliver(number, 0x04, 0);
        out.write(text.length());
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }

    /** Part seq of two of a UCS-2 SMS (concatenation header, reference 7). */
    static byte[] partPdu(String number, int seq, String text) {
        ByteArrayOutputStream out = deliver(number, 0x44, 0x08);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(6 + body.length);
        byte[] udh = {5, 0, 3, 7, 2, (byte) seq};
        out.write(udh, 0, udh.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** A WAP push to port 2948 (8-bit data, port header) carrying an MMS PDU. */
    public static byte[] wapPushPdu(String number, byte[] mms) {
        ByteArrayOutputStream out = deliver(number, 0x44, 0x04);
        byte[] udh = {6, 5, 4, 0x0B, (byte) 0x84, 0x23, (byte) 0xF0};
        byte[] wsp = {1, 6, 3, (byte) 0xBE, (byte) 0xAF, (byte) 0x84};
        out.write(udh.length + wsp.length + mms.length);
        out.write(udh, 0, udh.length);
        out.write(wsp, 0, wsp.length);
        out.write(mms, 0, mms.length);
        return out.toByteArray();
    }

    public static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }
}
