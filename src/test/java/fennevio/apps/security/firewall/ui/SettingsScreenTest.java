package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static fennevio.apps.security.firewall.ui.Screens.*;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.ui.fragments.SettingsFragment;

/** Job 13: settings toggled on the settings page, read back by Config. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    static void pick(View root, int pref, int index) {
        tap(root, pref);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(index);
        idle(100);
    }

    @Test
    public void togglesAreReadBackByConfig() throws Exception {
        Screens.freshDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup().get();
        idle(500);
        main.selectSection(MainActivity.MainSection.Settings);
        // the page shows the stored settings once its views stand (a second after it is selected)
        idle(1500);
        View root = main.getWindow().getDecorView();
        boolean sweep = Config.isSweepMode(), closeOnScreenOff = Config.isCloseOnScreenOff();

        tap(root, R.id.prefSweepMode);
        tap(root, R.id.prefCloseOnScreenOffEnabled);
        pick(root, R.id.prefToolBarMode, Config.ToolbarPosition.Down.ordinal());
        // the logs' look opens in its own dialog
        tap(root, R.id.prefLogsInterface);
        pick(dialogView(), R.id.prefLogsPadding, 2);
        pick(root, R.id.prefAutoReplyFreq, 1);
        // a time-to-live for the logs is confirmed first
        pick(root, R.id.prefLogsTTL, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);

        assertEquals(!sweep, Config.isSweepMode());
        assertEquals(!closeOnScreenOff, Config.isCloseOnScreenOff());
        assertEquals(Config.ToolbarPosition.Down, Config.getToolbarMode());
        // the page's bar has moved to the bottom
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) page = f.getView();
        }
        ViewGroup bottom = (ViewGroup) page.findViewById(R.id.barContainerBottom).findViewById(R.id.actionBarContainer);
        assertEquals(1, bottom.getChildCount());
        assertEquals(2, Config.getLogsPaddingIndex());
        assertEquals(1, Config.getAutoRepliesFreqIndex());
        assertEquals(1, Config.getLogsTtl());
    }
}
