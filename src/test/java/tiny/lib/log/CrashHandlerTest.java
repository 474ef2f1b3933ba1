package tiny.lib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import tiny.lib.log.ui.CrashReportActivity;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void reportedCrashIsDumpedAndNotifiedOnItsChannelWithAnImmutableIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the handler keeps the first context of the process; each test has its own application
        for (String name : new String[] { "appContext", "notificationManager" }) {
            Field field = CrashHandler.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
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

        // the notification opens the report screen, which offers the report by e-mail
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<CrashReportActivity> controller = Robolectric.buildActivity(CrashReportActivity.class, open).setup();
        // the device is turned while the screen still gathers the report
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        CrashReportActivity screen = controller.configurationChange(turned).get();
        for (int i = 0; i < 150 && (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(ShadowDialog.getLatestDialog());
        screen.onClick(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("'broken 7'"));
    }
}
