package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.ui.base.BaseFragmentActivity;
import fennevio.apps.security.firewall.ui.base.SessionWatcher;
import tiny.lib.ads.AdContainer;
import tiny.lib.ads.AdInjector;
import tiny.lib.ads.AdProvider2;
import tiny.lib.ads.AdProviders;
import tiny.lib.misc.app.ActivityStack;

/** The chrome every screen shares: toolbar side and full screen from Settings, banner slot, closing on screen-off and timeout. */
@RunWith(RobolectricTestRunner.class)
public class ChromeTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** A fresh process: no screens, screen receiver, session pause or pending purchase left from an earlier test. */
    @Before
    public void freshProcess() throws Exception {
        Screens.freshDevice();
        Field stack = ActivityStack.class.getDeclaredField("stack");
        stack.setAccessible(true);
        ((List<?>) stack.get(null)).clear();
        Field receiver = BaseFragmentActivity.class.getDeclaredField("screenReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        Field paused = SessionWatcher.class.getDeclaredField("refCount");
        paused.setAccessible(true);
        ((AtomicInteger) paused.get(SessionWatcher.getInstance())).set(0);
        Config.clearPurchasePending();
        controller = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup();
        main = controller.get();
    }

    static boolean inside(View view, int containerId) {
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (((View) p).getId() == containerId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void toolbarAndFullScreenFromSettings() throws Exception {
        Fragment settings = HelpTest.openSettings(main);
        View bar = ((android.view.ViewGroup) settings.getView().findViewById(R.id.actionBarContainer)).getChildAt(0);
        assertTrue(inside(bar, R.id.barContainerTop));

        HelpTest.click(settings, R.id.prefToolBarMode);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(Config.ToolbarPosition.Down, Config.getToolbarMode());
        final View moved = bar;
        WizardTest.waitFor(new Callable<Boolean>() { // the event bus delivers on its own thread
            public Boolean call() {
                return inside(moved, R.id.barContainerBottom);
            }
        });

        assertFalse(Config.isFullScreen());
        HelpTest.click(settings, R.id.prefFullScreen);
        assertTrue(Config.isFullScreen());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void unpaidScreensKeepABannerSlot() {
        assertTrue(Config.isLiteVersion());
        assertNotNull(main.findViewById(android.R.id.content).findViewWithTag(AdInjector.layoutTag));
    }

    @Test
    public void bannerIsCreatedAgainWhenAdsComeBack() {
        final List<String> calls = new ArrayList<>();
        AdProvider2 provider = (AdProvider2) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AdProvider2.class },
                (proxy, method, args) -> { calls.add(method.getName()); return null; });
        final boolean[] enabled = { true };
        AdProviders config = new AdProviders();
        config.policy = () -> enabled[0];
        AdContainer container = new AdContainer(main, main, config);
        container.showAd(provider);
        enabled[0] = false;
        container.showAd(provider);
        enabled[0] = true;
        container.showAd(provider);
        assertEquals("showIn", calls.get(calls.size() - 1)); // not resumeIn of the removed banner
    }

    @Test
    public void screenOffClosesTheScreensUnlessTurnedOff() {
        Config.setCloseOnScreenOff(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());

        Config.setCloseOnScreenOff(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void screenOffStillClosesAfterTheFirstScreenCloses() {
        EntrySetupActivity other = Robolectric.buildActivity(EntrySetupActivity.class, EntrySetupActivity.newIntent()).setup().get();
        controller.pause().stop().destroy();
        Config.setCloseOnScreenOff(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(other.isFinishing());
    }

    @Test
    public void sessionTimesOutOnceNoScreenRuns() {
        Config.setSessionLength(60000);
        controller.pause().stop();
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(main.isFinishing());
    }
}
