package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fennevio.apps.security.firewall.R;

/** Settings' About opens the help page with the about text; its links open other help pages. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /** The user opens the menu and picks Settings at once. */
    static Fragment openSettings(MainActivity main) {
        main.onUiReady();
        ((ListView) main.findViewById(R.id.slideMenuFrame).findViewById(android.R.id.list)).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2);
    }

    /** A click on a setting's row. */
    static void click(Fragment settings, int id) {
        ((ViewGroup) settings.getView().findViewById(id)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aboutFromSettings() throws Exception {
        Screens.freshDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup().get();
        click(openSettings(main), R.id.prefAbout);

        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), about.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, about).setup().get();
        WebView page = (WebView) help.findViewById(R.id.content);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("help://license"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "help://license");
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>License</h1>"));
        help.topToolbar.findViewById(-3).performClick(); // the back icon
        assertTrue(help.isFinishing());
    }
}
