/*
 * Runs one in-app purchase and then closes itself. onCreate reads the product ID and payload from
 * the intent, registers with the shared BillingProcessor and starts the purchase. The purchase
 * result comes back through onActivityResult, which passes it to the processor, unregisters and
 * finishes. A billing error also finishes the screen, while the back button is ignored.
 */
package tiny.lib.billing.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import tiny.lib.misc.app.MiscActivity;
import tiny.lib.misc.text.StringUtils;

public class BillingV3PurchaseActivity extends MiscActivity implements BillingProcessor.IBillingHandler {
    private static final String TAG = "BillingV3PurchaseActivity";

    static final String EXTRA_PRODUCT = "product";

    static final String EXTRA_SKU = "sku";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The product ID comes from EXTRA_SKU and the developer payload from EXTRA_PRODUCT, so
        // callers must set both extras.
        final String productId = getStringExtra(EXTRA_SKU);
        final String developerPayload = getStringExtra(EXTRA_PRODUCT);

        if (StringUtils.isEmpty(developerPayload) || StringUtils.isEmpty(productId)) {
            // data is invalid
            finish();
            return;
        }

        // Registering before the purchase starts lets onBillingError close this screen if the
        // purchase fails.
        BillingProcessor.get().registerObserver(this);
        BillingProcessor.get().purchaseWithCustomResultHandle(this, productId, developerPayload);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BillingProcessor.get().handleActivityResult(requestCode, resultCode, data);
        // Unregistering only after the result has been handled means any callbacks it triggers
        // still reach this screen before it finishes.
        BillingProcessor.get().unregisterObserver(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // prohibit
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        finish();
    }

    @Override
    public void onBillingInitialized(boolean init, boolean refresh) {
    }

    @Override
    public Activity getBuyPageBaseActivity() {
        // The purchase page is opened on top of this screen, so its result returns to
        // onActivityResult here.
        return this;
    }
}
