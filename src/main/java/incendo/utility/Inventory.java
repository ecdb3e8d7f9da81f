package incendo.utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details returned by an inventory query, by SKU.
 */
public final class Inventory {
	final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	/** Null when the store does not know the SKU. */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}
}
