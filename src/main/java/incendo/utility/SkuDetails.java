package incendo.utility;

/**
 * Store details of one product; only the localized price is used.
 */
public final class SkuDetails {
	private final String price;

	SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
