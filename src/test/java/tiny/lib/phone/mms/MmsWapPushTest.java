package tiny.lib.phone.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.phone.mms.pdu.NotificationInd;
import tiny.lib.phone.mms.pdu.PduParser;
import tiny.lib.phone.mms.pdu.PduPersister;
import tiny.lib.phone.mms.providers.MmsSmsDatabaseHelper;
import tiny.lib.phone.mms.providers.Telephony;
import tiny.lib.phone.mms.worker.MmsManager;
import tiny.lib.phone.pdudata.PduMessages;

@RunWith(RobolectricTestRunner.class)
public class MmsWapPushTest {

    @Before
    public void setUp() {
        AppResources.context = RuntimeEnvironment.getApplication();
    }

    /** An m-notification-ind: type 130, tid, version 1.0, from, class, size, absolute expiry, content location. */
    private static byte[] notificationInd() {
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
        out.write(0x83); text(out, "http://mmsc/m1");
        return out.toByteArray();
    }

    private static void text(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(), 0, s.length());
        out.write(0);
    }

    @Test
    public void wapPushNotificationIsStoredInThePrivateStore() throws Exception {
        PduMessages.PduEntry entry = new PduMessages.PduEntry("application/vnd.wap.mms-message", 0, 6,
                new byte[0], notificationInd(), null);

        Uri uri = MmsManager.get().parseWapPush(entry);

        assertTrue(uri.toString().startsWith(Telephony.Mms.CONTENT_URI + "/"));
        NotificationInd loaded = (NotificationInd) PduPersister.getPduPersister(AppResources.context).load(uri);
        assertEquals("http://mmsc/m1", new String(loaded.getContentLocation()));
        assertEquals("T1", new String(loaded.getTransactionId()));
        assertEquals("+15550001", loaded.getFrom().getString());
        assertEquals(0x7FFFFFFFL, loaded.getExpiry());
        // a repeated push finds the stored notification by its content location (through the bmms provider)
        assertEquals(uri, MmsManager.get().parseWapPush(entry));
    }

    @Test
    public void wipeDataEmptiesTheStore() throws Exception {
        PduPersister.getPduPersister(AppResources.context).persist(new PduParser(notificationInd(), true).parse(),
                Telephony.Mms.Inbox.CONTENT_URI);
        MmsSmsDatabaseHelper helper = MmsSmsDatabaseHelper.getInstance(AppResources.context);

        helper.wipeData();

        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "pdu"));
    }
}
