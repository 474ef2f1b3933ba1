package tiny.lib.phone.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import device.network.Mmsc;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.phone.mms.pdu.NotificationInd;
import tiny.lib.phone.mms.pdu.PduParser;
import tiny.lib.phone.mms.pdu.PduPersister;
import tiny.lib.phone.mms.providers.MmsSmsDatabaseHelper;
import tiny.lib.phone.mms.providers.Telephony;
import tiny.lib.phone.mms.ui.MessageItem;
import tiny.lib.phone.mms.worker.ApnSettings;
import tiny.lib.phone.mms.worker.IMmsListener;
import tiny.lib.phone.mms.worker.MmsManager;
import tiny.lib.phone.pdudata.PduMessages;

@RunWith(RobolectricTestRunner.class)
public class MmsWapPushTest {

    private IMmsListener listener;

    @Before
    public void setUp() throws Exception {
        AppResources.context = RuntimeEnvironment.getApplication();
        ExFactory.initContext(AppResources.context);
        ExFactory.initUiHandler();
        // the process-wide manager is built on the context of the test that used it first
        java.lang.reflect.Field manager = MmsManager.class.getDeclaredField("mInst");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** An m-notification-ind: type 130, tid, version 1.0, from, class, size, absolute expiry, content location. */
    public static byte[] notificationInd(String contentLocation) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8C); out.write(0x82);
        out.write(0x98); text(out, "T1");
        out.write(0x8D); out.write(0x90);
        byte[] from = "+15550001/TYPE=PLMN".getBytes();
        out.write(0x89); out.write(from.length + 2); out.write(0x80); text(out, "+15550001/TYPE=PLMN");
        out.write(0x8A); out.write(0x80);
        out.write(0x8E); out.write(0x01); out.write(0x40);
        out.write(0x88); out.write(0x06); out.write(0x80); out.write(0x04);
        out.write(0x7F); out.write(0xFF); out.write(0xFF); out.write(0xFF);
        out.write(0x83); text(out, contentLocation);
        return out.toByteArray();
    }

    private static void text(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(), 0, s.length());
        out.write(0);
    }

    public static byte[] retrieveConf() throws Exception {
        RetrieveConf conf = new RetrieveConf();
        conf.setMessageId("m1".getBytes());
        conf.setTransactionId("T1".getBytes());
        conf.setFrom(new EncodedStringValue("+15550001/TYPE=PLMN"));
        conf.setDate(1000L);
        conf.setContentType("application/vnd.wap.multipart.mixed".getBytes());
        PduPart part = new PduPart();
        part.setContentType("text/plain".getBytes());
        part.setContentId("<text>".getBytes());
        part.setContentLocation("text.txt".getBytes());
        part.setCharset(106);
        part.setData("hello :-)".getBytes());
        PduBody body = new PduBody();
        body.addPart(part);
        conf.setBody(body);
        return new PduComposer(RuntimeEnvironment.getApplication(), conf).make();
    }

    /** The MMS job: a WAP-push notification is stored, downloaded from the MMSC, stored again and answered. */
    @Test
    public void wapPushNotificationIsStoredDownloadedAndAnswered() throws Exception {
        Mmsc mmsc = new Mmsc();
        try {
            ApnSettings.setCarrier("mms", mmsc.url(), null, null);
            ConnectivityManager cm = (ConnectivityManager) AppResources.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE_MMS, 0, true, NetworkInfo.State.CONNECTED));
            String location = mmsc.hold("m1", retrieveConf());
            final Uri[] downloaded = new Uri[1];
            // the manager holds its listeners weakly: the test keeps this one
            listener = new IMmsListener() {
                public void onMmsNotificationStatusChanged(Uri notificationUri, int status) { }
                public void onMmsDownloaded(Uri notificationUri, Uri mmsUri) { downloaded[0] = mmsUri; }
            };
            MmsManager.get().addListener(listener);
            PduMessages.PduEntry entry = new PduMessages.PduEntry("application/vnd.wap.mms-message", 0, 6,
                    new byte[0], notificationInd(location), null);

            Uri uri = MmsManager.get().parseWapPush(entry);

            assertTrue(uri.toString().startsWith(Telephony.Mms.CONTENT_URI + "/"));
            NotificationInd loaded = (NotificationInd) PduPersister.getPduPersister(AppResources.context).load(uri);
            assertEquals(location, new String(loaded.getContentLocation()));
            assertEquals("T1", new String(loaded.getTransactionId()));
            assertEquals("+15550001", loaded.getFrom().getString());
            assertEquals(0x7FFFFFFFL, loaded.getExpiry());
            // a repeated push finds the stored notification by its content location (through the bmms provider)
            assertEquals(uri, MmsManager.get().parseWapPush(entry));

            MmsManager.get().download(uri);
            // the notify-resp is posted after the listener hears of the download
            for (int i = 0; i < 600 && (downloaded[0] == null || mmsc.posted.isEmpty()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("hello :-)", MessageItem.create(AppResources.context, downloaded[0]).body);
            assertEquals(1, mmsc.posted.size());
        } finally {
            mmsc.close();
        }
    }

    /** A carrier that grants the MMS network feature. */
    @Implements(ConnectivityManager.class)
    public static class GrantingConnectivityManager extends ShadowConnectivityManager {
        @Implementation
        protected int startUsingNetworkFeature(int networkType, String feature) {
            return 1;
        }
    }

    /** A download queued while the MMS network never connects holds the wake lock only until the renewal. */
    @Test
    @Config(shadows = GrantingConnectivityManager.class)
    public void downloadWithoutMmsNetworkLetsTheWakeLockGo() throws Exception {
        Uri uri = PduPersister.getPduPersister(AppResources.context).persist(
                new PduParser(notificationInd("http://mmsc/m1"), true).parse(), Telephony.Mms.Inbox.CONTENT_URI);
        MmsManager.get().download(uri);
        Looper worker = ((android.os.Handler) ReflectionHelpers.getField(
                ReflectionHelpers.getField(MmsManager.get(), "worker"), "mHandler")).getLooper();
        shadowOf(worker).idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        shadowOf(worker).idleFor(Duration.ofSeconds(30));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void wipeDataEmptiesTheStore() throws Exception {
        PduPersister.getPduPersister(AppResources.context).persist(new PduParser(notificationInd("http://mmsc/m1"), true).parse(),
                Telephony.Mms.Inbox.CONTENT_URI);
        MmsSmsDatabaseHelper helper = MmsSmsDatabaseHelper.getInstance(AppResources.context);

        helper.wipeData();

        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "pdu"));
    }
}
