/*
 * Reacts to billing setup: a failure shows the setup error together with the result text, while
 * success queries the inventory for the one, two, three and five license SKUs.
 */
package incendo.vectir.androidclient;

import incendo.utility.BillingResult;
import incendo.utility.BillingSetupListener;

import java.util.ArrayList;
import java.util.List;

final class SetupFinishedListener implements BillingSetupListener {
    final IapActivity activity;

    SetupFinishedListener(IapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            final String message = activity.getString(R.string.iap_setup_error) + ": " + result;
            activity.showMessage(message);
        } else if (activity.billingHelper != null) {
            // These four SKU ids must match the ones InventoryListener looks up to fill the price
            // labels.
            final List<String> skuList = new ArrayList<String>();
            skuList.add("license_x1");
            skuList.add("license_x2");
            skuList.add("license_x3");
            skuList.add("license_x5");
            activity.billingHelper.queryInventory(skuList, activity.purchaseListener);
        }
    }
}
