package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the store's in-app billing service (the store app's service bound through
 * "com.android.vending.billing.InAppBillingService.BIND"), which incendo.utility.BillingHelper talks to.
 * It answers unpaid: billing is supported, the catalogue has a price for each licence, and every purchase
 * ends unpaid (user canceled). Only a test's own call to answerPaid makes the next purchase come back paid.
 * Nothing leaves the process.
 */
public final class InAppBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	private static String paidOrderId;

	private InAppBillingService() {
	}

	public static int isBillingSupported(String packageName) {
		return RESULT_OK;
	}

	/** Localized price of a product, or null for one the store does not sell. */
	public static String getPrice(String sku) {
		if ("license_x1".equals(sku))
			return "$9.99";
		if ("license_x2".equals(sku))
			return "$17.99";
		if ("license_x3".equals(sku))
			return "$24.99";
		if ("license_x5".equals(sku))
			return "$39.99";
		return null;
	}

	/** Purchase data JSON of a paid purchase, or null when the purchase ended unpaid. */
	public static String buy(String packageName, String sku, String developerPayload) {
		if (paidOrderId == null)
			return null;
		try {
			JSONObject data = new JSONObject();
			data.put("orderId", paidOrderId);
			data.put("packageName", packageName);
			data.put("productId", sku);
			data.put("purchaseToken", "token." + paidOrderId);
			data.put("developerPayload", developerPayload);
			return data.toString();
		} catch (JSONException e) {
			return null;
		} finally {
			paidOrderId = null;
		}
	}

	public static int consumePurchase(String packageName, String purchaseToken) {
		return RESULT_OK;
	}

	/** For tests only: the next purchase comes back paid under this order number. */
	public static void answerPaid(String orderId) {
		paidOrderId = orderId;
	}
}
