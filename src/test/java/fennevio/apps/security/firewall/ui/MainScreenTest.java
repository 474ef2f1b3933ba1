package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.ui.fragments.SettingsFragment;
import fennevio.apps.security.firewall.wrap.FirewallActivity;

/** The main screen as the front door opens it: sections in the pager, the sliding menu switching them; the SMS app warning. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void menuOpensClosesAndSwitchesSections() throws Exception {
        Screens.freshDevice();
        Config.setAppPassword("1234");
        FirewallActivity door = FrontDoorTest.type(FirewallActivity.createIntent(0), "1234", "");
        Intent main = shadowOf(door).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // no protected contacts yet: the contacts section comes first
        assertEquals(1, pager.getCurrentItem());
        assertEquals(MainActivity.MainSection.Entries, activity.currentSection);

        // the page's icon opens the menu; once open, the missing sections are added
        activity.onUiReady();
        assertTrue(activity.slidingMenu.c());
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(4, pager.getAdapter().getCount());

        // the menu's banner opens the developer's page
        activity.findViewById(R.id.banner).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("pub:ExampleDeveloper"));

        ListView menu = (ListView) activity.findViewById(R.id.slideMenuFrame).findViewById(android.R.id.list);
        assertEquals(5, menu.getAdapter().getCount());
        menu.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.slidingMenu.c());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(MainActivity.MainSection.Settings, activity.currentSection);
        assertTrue(((SettingsFragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter())
                .getItem(2)).isActivated());

        // back on another section returns to the conversations; there back opens the menu
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        activity.onBackPressed();
        assertTrue(activity.slidingMenu.c());
        // the buy row starts the purchase and keeps the section
        menu.performItemClick(null, 4, 4);
        assertEquals("tiny.lib.billing.v3.BillingV3PurchaseActivity",
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.MainSection.Conversations, activity.currentSection);
        // back with the menu open on the conversations leaves
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void thirdPartySmsAppWarnedUntilTicked() throws Exception {
        Screens.freshDevice();
        install("com.android.mms", "Messaging");
        install("org.other.sms", "Other SMS");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.other.sms");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup().get();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.third_party_sms_app_message_stock_found, "Other SMS"),
                ((TextView) warning.findViewById(R.id.text)).getText().toString());
        ((CheckBox) warning.findViewById(R.id.otCheck)).setChecked(true);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, change.getAction());
        assertEquals("com.android.mms", change.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));

        Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup();
        assertSame(warning, ShadowDialog.getLatestDialog());
    }
}
