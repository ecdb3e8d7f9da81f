/*
 * Gets the inventory from BillingHelper.queryInventory, whose result always reports success.
 */
package incendo.utility;

public interface InventoryFinishedListener {
	void onInventoryFinished(BillingResult result, Inventory inventory);
}
