/*
 * Told by BillingHelper.consume which purchase it tried to consume, and the result.
 */
package incendo.utility;

public interface ConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
