package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import fennevio.apps.security.firewall.DeviceHost;
import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.ui.wizard.WizardPager;
import fennevio.apps.security.firewall.wrap.FirewallActivity;
import tiny.lib.phone.daemon.service.DaemonService;
import tiny.lib.phone.daemon.service.PhoneDaemonTest;

/** The first run from the launcher: root test, daemon start, feature pages, the app password, finish. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    private final File unrooted = new File(System.getenv("SU_STAND_IN_DIR"), "unrooted");

    @Before
    public void device() throws Exception {
        DeviceHost.freshDatabase();
        DeviceHost.start();
        unrooted.getParentFile().mkdirs();
        unrooted.delete();
    }

    @After
    public void rootAgain() throws Exception {
        unrooted.delete();
        if (DaemonService.isServiceAlive2()) {
            DaemonService.InstanceHolder.instance.shutdownService();
        }
        DeviceHost.runServices();
        DeviceHost.stopServices();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static WizardActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WizardActivity.class);
        return Robolectric.buildActivity(WizardActivity.class, launcher).setup().get();
    }

    /** A rooted device where no phone daemon runs yet: the wizard starts it, the radio goes through it. */
    @Test
    public void firstRunStartsTheDaemonThenScreensACall() throws Exception {
        final WizardActivity wizard = launch();
        final Button next = (Button) wizard.findViewById(R.id.wizardButtonNext);
        final TextView title = (TextView) ((WizardPager) wizard.findViewById(R.id.wizard)).pages.get(0).getView()
                .findViewById(R.id.wizardPageTitle);

        next.performClick(); // root test, then DaemonStartWizard starts the daemon through su
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                DeviceHost.runServices();
                return next.isEnabled() && title.getText().toString()
                        .equals(wizard.getString(R.string.wizardPageRootGainedTitle));
            }
        });
        assertTrue(Config.isRootRequested());
        assertTrue(DaemonService.isServiceAlive2());
        assertEquals(1, DaemonService.InstanceHolder.instance.getSimStateOf(0)); // a connected slot

        next.performClick(); // to the features
        ShadowLooper.idleMainLooper();
        next.performClick(); // to the password page
        ShadowLooper.idleMainLooper();
        next.performClick(); // asks the front door to set the password
        ShadowLooper.idleMainLooper();
        Intent setPassword = shadowOf(wizard).getNextStartedActivityForResult().intent;
        shadowOf(wizard).receiveResult(setPassword, Activity.RESULT_CANCELED, null); // backed out: asked again
        ShadowLooper.idleMainLooper();
        assertEquals(wizard.getString(R.string.promptSetPassword), next.getText().toString());
        next.performClick();
        setPassword = shadowOf(wizard).getNextStartedActivityForResult().intent;
        FirewallActivity door = FrontDoorTest.type(setPassword, "1234", "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(door).getResultCode());
        shadowOf(wizard).receiveResult(setPassword, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals(wizard.getString(R.string.finish), next.getText().toString());
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(wizard.isFinishing());
        assertTrue(Config.isWizardComplete());
        assertTrue(Config.checkAppPassword("1234"));
        waitFor(new Callable<Boolean>() { // the app opens on its main screen
            public Boolean call() throws Exception {
                DeviceHost.runServices();
                Intent started = shadowOf(wizard.getApplication()).peekNextStartedActivity();
                return started != null && MainActivity.class.getName().equals(started.getComponent().getClassName());
            }
        });

        // the app took its subscription before it opened: a call from a blocked number is hung up at rild
        PhoneDaemonTest.protect("+15550100");
        DeviceHost.rild.ring("+15550100");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                DeviceHost.runServices();
                return DeviceHost.rild.hangups.contains("+15550100");
            }
        });

        // The next start goes straight to the front door.
        WizardActivity again = launch();
        assertTrue(again.isFinishing());
        assertEquals(FirewallActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutRootTheDaemonIsNotStarted() throws Exception {
        Files.write(unrooted.toPath(), new byte[0]);
        new File(unrooted.getParentFile(), "commands").delete();
        final WizardActivity wizard = launch();
        final Button next = (Button) wizard.findViewById(R.id.wizardButtonNext);

        next.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return next.isEnabled();
            }
        });
        assertEquals(wizard.getString(R.string.tryAgain), next.getText().toString());
        assertEquals(wizard.getString(R.string.wizardPageRootFailedText), ((TextView) wizard.findViewById(R.id.text))
                .getText().toString());
        assertFalse(Config.isRootRequested());
        assertFalse(new File(unrooted.getParentFile(), "commands").exists());
        assertFalse(DaemonService.isServiceAlive2());

        wizard.onBackPressed(); // Exit, confirmed
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(wizard.isFinishing());
    }
}
