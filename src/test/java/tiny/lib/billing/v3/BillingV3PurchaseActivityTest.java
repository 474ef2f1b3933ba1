package tiny.lib.billing.v3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tiny.lib.misc.app2.AppResources;

@RunWith(RobolectricTestRunner.class)
public class BillingV3PurchaseActivityTest {

    @Test
    public void purchaseAttemptEndsInBillingErrorAndLeavesTheAppUnpaid() {
        AppResources.context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AppResources.context, BillingV3PurchaseActivity.class)
                .putExtra(BillingV3PurchaseActivity.EXTRA_SKU, "full")
                .putExtra(BillingV3PurchaseActivity.EXTRA_PRODUCT, "fennevio.apps.security.firewall");
        BillingV3PurchaseActivity activity = Robolectric.buildActivity(BillingV3PurchaseActivity.class, intent)
                .create().get();

        assertTrue(activity.isFinishing());
        assertFalse(BillingProcessor.get().isPurchased("full"));
    }
}
