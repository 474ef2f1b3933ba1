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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import fennevio.apps.security.firewall.DeviceHost;
import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.phone.UpdateService;
import fennevio.apps.security.firewall.ui.wizard.WizardPager;
import fennevio.apps.security.firewall.wrap.FirewallActivity;
import tiny.lib.phone.daemon.service.DaemonService;

/** The first run from the launcher: root test, daemon check, feature pages, the app password, finish. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    private final File unrooted = new File(System.getenv("SU_STAND_IN_DIR"), "unrooted");

    @Before
    public void device() {
        DeviceHost.registerProviders();
        unrooted.delete();
    }

    @After
    public void rootAgain() {
        unrooted.delete();
        if (DaemonService.isServiceAlive2()) {
            DaemonService.InstanceHolder.instance.shutdownService();
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The host's part: runs the services the app started. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(
                    intent.getComponent().getClassName()), intent).create().startCommand(0, 1);
        }
    }

    static Intent lastStartedService() {
        Intent intent, last = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            last = intent;
        }
        return last;
    }

    static WizardActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WizardActivity.class);
        return Robolectric.buildActivity(WizardActivity.class, launcher).setup().get();
    }

    @Test
    public void firstRunToASetPassword() throws Exception {
        // the phone daemon already runs on the device, as PhoneService starts it
        DaemonService.InstanceHolder.instance.connect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                runStartedServices();
                return DaemonService.isServiceAlive2();
            }
        });
        final WizardActivity wizard = launch();
        final Button next = (Button) wizard.findViewById(R.id.wizardButtonNext);
        final TextView title = (TextView) ((WizardPager) wizard.findViewById(R.id.wizard)).pages.get(0).getView()
                .findViewById(R.id.wizardPageTitle);

        next.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return next.isEnabled() && title.getText().toString()
                        .equals(wizard.getString(R.string.wizardPageRootGainedTitle));
            }
        });
        assertTrue(Config.isRootRequested());
        assertTrue(DaemonService.isServiceAlive2());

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
        Intent open = lastStartedService();
        assertEquals("ACTION_OPEN_APPLICATION", open.getAction());
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, open).create()
                .startCommand(0, 1);
        waitFor(new Callable<Boolean>() { // the app opens on its main screen
            public Boolean call() {
                Intent started = shadowOf(wizard.getApplication()).peekNextStartedActivity();
                return started != null && MainActivity.class.getName().equals(started.getComponent().getClassName());
            }
        });
        service.destroy();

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
