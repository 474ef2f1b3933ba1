// Stand-in for the app store's billing service behind tiny.lib.billing.v3 (billing services are not rebuilt here).
// It answers unpaid: a purchase ends in onBillingError for every observer, never in onProductPurchased.
package tiny.lib.billing.v3;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class BillingProcessor {

    /** The store's "billing unavailable" answer. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final BillingProcessor INSTANCE = new BillingProcessor();

    private final List<IBillingHandler> observers = new ArrayList<>();

    public interface IBillingHandler {

        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized(boolean init, boolean refresh);

        Activity getBuyPageBaseActivity();
    }

    private BillingProcessor() {
    }

    public static BillingProcessor get() {
        return INSTANCE;
    }

    public synchronized void registerObserver(IBillingHandler handler) {
        if (!observers.contains(handler)) {
            observers.add(handler);
        }
    }

    public synchronized void unregisterObserver(IBillingHandler handler) {
        observers.remove(handler);
    }

    /** No store answers here, so the purchase fails for every observer. */
    public void purchaseWithCustomResultHandle(Activity activity, String productId, String developerPayload) {
        final List<IBillingHandler> told;
        synchronized (this) {
            told = new ArrayList<>(observers);
        }
        for (IBillingHandler handler : told) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        }
    }

    /** No purchase is ever made here. */
    public boolean isPurchased(String productId) {
        return false;
    }

    /** No store screen was started, so no result is this processor's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
