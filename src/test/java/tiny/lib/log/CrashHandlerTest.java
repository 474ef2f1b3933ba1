package tiny.lib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void reportedCrashIsDumpedAndNotifiedOnItsChannelWithAnImmutableIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TinyLog.init(app);
        TinyLog.wtf("broken %d", 7);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(196607);
        assertNotNull(notification);
        assertEquals("crash_report", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("crash_report"));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());

        File[] dumps = CrashHandler.getDumpDirectory().listFiles((dir, name) -> name.startsWith("dump-"));
        assertEquals(1, dumps.length);
        File[] logs = dumps[0].listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, logs.length);
        String report = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(report.contains("java.lang.AssertionError with message 'broken 7'"));
    }
}
