// Stand-in for the app store billing's transaction record (billing services are not rebuilt here); the unpaid
// stand-in BillingProcessor never makes one.
package tiny.lib.billing.v3;

public final class TransactionDetails {
}
