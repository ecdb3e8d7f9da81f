/*
 * Holds one purchase's raw JSON and its parsed object; each getter reads one field and yields an
 * empty string when that field is missing.
 */
package incendo.utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it (its purchase data JSON).
 */
public final class Purchase {
	private final String json;
	private final JSONObject data;

	/**
	 * Throws JSONException on text that is not a JSON object; launchPurchase turns that into a
	 * bad-response result.
	 */
	Purchase(String json) throws JSONException {
		this.json = json;
		this.data = new JSONObject(json);
	}

	public String getOrderNumber() {
		return data.optString("orderId");
	}

	public String getSku() {
		return data.optString("productId");
	}

	public String getToken() {
		return data.optString("purchaseToken");
	}

	public String getDeveloperPayload() {
		return data.optString("developerPayload");
	}

	@Override
	public String toString() {
		return "Purchase: " + json;
	}
}
