/*
 * Gets BillingHelper.launchPurchase's result; the Purchase is null unless the result is success.
 */
package incendo.utility;

public interface PurchaseListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
