package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static fennevio.apps.security.firewall.ui.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.lang.reflect.Field;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.security.firewall.R;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.phone.daemon.logging.StartupOptions;
import tiny.lib.phone.daemon.service.DaemonSystemService;
import tiny.lib.phone.daemon.service.DaemonService;
import tiny.lib.phone.daemon.service.PhoneService;
import tiny.lib.phone.utils.phoneroot.RootDaemon;
import tiny.lib.ui.preference.meta.MetaCheckBoxPreference;
import tiny.lib.ui.preference.meta.MetaListPreference;
import tiny.lib.ui.preference.meta.MetaMultiSelectListPreference;

/** Job 14: the phone daemon's options screen shows the device's daemon status. */
@RunWith(RobolectricTestRunner.class)
public class DaemonOptionsTest {

    @Test
    public void showsTheDaemonStatusStoppedThenRunning() throws Exception {
        Screens.freshDevice();
        // a daemon another test started in this process is stopped first
        if (DaemonService.isServiceAlive2()) {
            DaemonService.InstanceHolder.instance.shutdownService();
            idleUntil(() -> !DaemonService.isServiceAlive2());
        }
        DaemonOptionsActivity screen = Robolectric.buildActivity(DaemonOptionsActivity.class,
                MarketLauncher.createIntent(DaemonOptionsActivity.class)).setup().get();
        final TextView status = (TextView) screen.findViewById(R.id.prefDaemonStatus).findViewById(R.id.tv_summary);
        idleUntil(() -> status.getText().length() > 0);
        assertEquals(screen.getString(R.string.daemonStatusNotRunning), status.getText().toString());

        screen.finish();

        // started as the app starts it (the host runs the phone service), the daemon reports its slots
        PhoneService.startDaemon(screen);
        Intent start = shadowOf(screen.getApplication()).getNextStartedService();
        Robolectric.buildService(PhoneService.class, start).create().startCommand(0, 1);
        idleUntil(DaemonService::isServiceAlive2);
        DaemonOptionsActivity again = Robolectric.buildActivity(DaemonOptionsActivity.class,
                MarketLauncher.createIntent(DaemonOptionsActivity.class)).setup().get();
        final TextView shown = (TextView) again.findViewById(R.id.prefDaemonStatus).findViewById(R.id.tv_summary);
        idleUntil(() -> shown.getText().toString().contains(again.getString(R.string.daemonSlotsCount)));
        assertTrue(shown.getText().toString().startsWith(again.getString(R.string.daemonStatusServiceRunning)));
        assertTrue(shown.getText().toString().contains(again.getString(R.string.daemonVersion) + ": 147"));
        DaemonService.InstanceHolder.instance.shutdownService();
    }

    @Test
    public void restartBringsTheDaemonBackWithTheChosenOptions() throws Exception {
        Screens.freshDevice();
        // from a stopped daemon: Robolectric hands one receiver instance a daemon's stop broadcast and
        // the restart's ordered request at once, which the device never does
        if (DaemonService.isServiceAlive2()) {
            DaemonService.InstanceHolder.instance.shutdownService();
            idleUntil(() -> !DaemonService.isServiceAlive2());
        }
        Object before = daemonInstance();
        DaemonOptionsActivity screen = Robolectric.buildActivity(DaemonOptionsActivity.class,
                MarketLauncher.createIntent(DaemonOptionsActivity.class)).setup().get();
        idle(500);

        // the user picks RIL method 2, pausing the phone at start, and his own options
        View root = screen.getWindow().getDecorView();
        ((MetaCheckBoxPreference) root.findViewById(R.id.prefUseDefaults)).setChecked(false);
        ((MetaListPreference) root.findViewById(R.id.prefRilOptions)).setIndex(2);
        MetaMultiSelectListPreference phone = (MetaMultiSelectListPreference) root.findViewById(R.id.prefPhoneOptions);
        boolean[] selected = phone.getSelectedItems();
        selected[0] = true;
        selected[1] = false;
        phone.setSelectedItems(selected);
        tap(root, R.id.prefRestartDaemon);
        // the host starts the phone service the approved start request asks for
        idleUntil(() -> {
            Intent start = shadowOf(screen.getApplication()).getNextStartedService();
            if (start != null) {
                Robolectric.buildService(PhoneService.class, start).create().startCommand(0, 1);
            }
            return DaemonService.isServiceAlive2() && daemonInstance() != before;
        });

        assertTrue(DaemonService.isServiceAlive2());
        assertNotSame(before, daemonInstance());
        StartupOptions options = RootDaemon.ServiceHolder.instance.fetchOptions();
        assertEquals(2, options.userOptions.restartRilMethod);
        assertTrue(options.userOptions.pausePhoneOnStart);
        assertTrue(!options.userOptions.killPhoneAfterInit && !options.useWizard);
        DaemonService.InstanceHolder.instance.shutdownService();
        idleUntil(() -> !DaemonService.isServiceAlive2());
        screen.finish();
    }

    private static Object daemonInstance() throws Exception {
        Field instance = DaemonSystemService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance.get(null);
    }
}
