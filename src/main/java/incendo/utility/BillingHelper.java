/*
 * Wraps the static InAppBillingService calls for one app package. Each method makes its call,
 * turns the response into a BillingResult and hands it to the given listener before returning. The
 * methods share only the package name taken at construction. A Purchase returned by launchPurchase
 * supplies the token that consume needs.
 */
package incendo.utility;

import android.content.Context;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * The app's side of the store's in-app billing service: setup, price query, purchase with a
 * developer payload, and consumption (licences are consumables, bought again and again).
 */
public final class BillingHelper {
	static final int RESULT_OK = InAppBillingService.RESULT_OK;
	/**
	 * Reported when the store's purchase data cannot be parsed as JSON.
	 */
	private static final int RESULT_BAD_RESPONSE = -1002;

	private final String packageName;

	public BillingHelper(Context context) {
		packageName = context.getPackageName();
	}

	public void startSetup(BillingSetupListener listener) {
		int response = InAppBillingService.isBillingSupported(packageName);
		listener.onSetupFinished(new BillingResult(response,
				response == RESULT_OK ? "Setup successful" : "Billing not supported"));
	}

	public void queryInventory(List<String> skus, InventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (String sku : skus) {
			String price = InAppBillingService.getPrice(sku);
			// SKUs without a price are left out of the map, so Inventory.getSkuDetails gives null
			// for them; the result is still success even if every lookup fails.
			if (price != null)
				inventory.skuMap.put(sku, new SkuDetails(price));
		}
		listener.onInventoryFinished(new BillingResult(RESULT_OK, "Inventory refresh successful"), inventory);
	}

	public void launchPurchase(String sku, String developerPayload, PurchaseListener listener) {
		String data = InAppBillingService.buy(packageName, sku, developerPayload);
		// A null reply is reported as a user cancel, with no Purchase.
		if (data == null) {
			listener.onPurchaseFinished(
					new BillingResult(InAppBillingService.RESULT_USER_CANCELED, "Purchase not completed"), null);
			return;
		}
		Purchase purchase;
		try {
			purchase = new Purchase(data);
		} catch (JSONException e) {
			listener.onPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, "Bad purchase data"), null);
			return;
		}
		listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), purchase);
	}

	public void consume(Purchase purchase, ConsumeFinishedListener listener) {
		// getToken gives an empty string when the purchase data has no token.
		int response = InAppBillingService.consumePurchase(packageName, purchase.getToken());
		listener.onConsumeFinished(purchase, new BillingResult(response,
				response == RESULT_OK ? "Successful consume" : "Error consuming"));
	}
}
