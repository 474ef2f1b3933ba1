package fennevio.apps.security.firewall.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.RingtoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.collections.FunctionalTypes;

/** Cancelling one entry's notifications reaches its keyed sound too, and leaves another entry's keyed vibration. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPoolTest {

    @Test
    public void cancelByEntryReachesKeyedNotifications() {
        AppResources.context = RuntimeEnvironment.getApplication();
        final NotificationPool pool = NotificationPool.getInstance();
        pool.cancelAll();

        final SoundNotification sound = new SoundNotification(5,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString(), 1);
        pool.addNotification(sound);
        sound.execute();
        pool.addNotification(new VibrationNotification(6, "", 1));

        pool.cancelAll(new FunctionalTypes.Predicate<Object>() {
            @Override
            public boolean test(Object o) {
                return ((EventNotification) o).mEntryId == 5;
            }
        });

        assertEquals(1, pool.keyedNotifications.size());
        assertTrue(pool.keyedNotifications.get(1) instanceof VibrationNotification);
    }
}
