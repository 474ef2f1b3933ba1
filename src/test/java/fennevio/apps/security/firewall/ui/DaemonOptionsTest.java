package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static fennevio.apps.security.firewall.ui.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.security.firewall.R;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.phone.daemon.service.DaemonService;
import tiny.lib.phone.daemon.service.PhoneService;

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
}
