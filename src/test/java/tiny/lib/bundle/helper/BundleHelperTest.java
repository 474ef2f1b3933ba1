package tiny.lib.bundle.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.security.firewall.notifications.SoundNotification;

@RunWith(RobolectricTestRunner.class)
public class BundleHelperTest {

    @Test
    public void notificationRoundTripsThroughTheNestedBundleThatNotifyManagerBuilds() {
        SoundNotification sound = new SoundNotification(7, "content://media/ring/3", 2);
        sound.mLogEntryId = 41;

        // as NotifyManager.postNotification flattens it
        Bundle flat = BundleHelper.toBundle(sound, new Bundle());
        flat.putString("#ClsName", sound.getClass().getName());
        Bundle extras = new Bundle();
        extras.putBundle("EXTRA_NOTIFICATION", flat);
        assertEquals("content://media/ring/3", flat.getString("mSoundUri"));
        assertEquals(7, flat.getInt("mId"));
        assertEquals(2, flat.getInt("mEventType"));

        SoundNotification back = BundleHelper.fromBundle("EXTRA_NOTIFICATION", extras);
        assertEquals(41, back.mLogEntryId);
        assertEquals(7, back.mEntryId);
        Bundle again = BundleHelper.toBundle(back, new Bundle());
        again.putString("#ClsName", sound.getClass().getName());
        assertEquals(flat.keySet(), again.keySet());
        for (String key : flat.keySet()) {
            assertEquals(key, flat.get(key), again.get(key));
        }

        // without the class name nothing is rebuilt
        flat.remove("#ClsName");
        assertNull(BundleHelper.fromBundle("EXTRA_NOTIFICATION", extras));
    }
}
