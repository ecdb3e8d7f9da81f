/*
 * Told by BillingHelper.startSetup whether billing is supported for the package.
 */
package incendo.utility;

public interface BillingSetupListener {
	void onSetupFinished(BillingResult result);
}
