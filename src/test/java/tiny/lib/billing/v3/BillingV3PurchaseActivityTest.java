package tiny.lib.billing.v3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.security.firewall.config.Config;
import tiny.lib.misc.app2.AppResources;

@RunWith(RobolectricTestRunner.class)
public class BillingV3PurchaseActivityTest {

    @Test
    public void purchaseAttemptEndsInBillingErrorAndLeavesTheAppLite() {
        AppResources.context = RuntimeEnvironment.getApplication();
        Config.purchaseFull();
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BillingV3PurchaseActivity activity = Robolectric.buildActivity(BillingV3PurchaseActivity.class, purchase)
                .create().get();

        assertTrue(activity.isFinishing());
        assertTrue(Config.isLiteVersion());
    }
}
