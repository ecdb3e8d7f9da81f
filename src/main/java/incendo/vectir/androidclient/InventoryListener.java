/*
 * Fills the four license purchase buttons of IapActivity with store prices once the inventory
 * query returns. Each SKU is looked up in the returned inventory, and its price is merged into the
 * button's localized label through IapActivity.formatLabel. Results are dropped when the activity
 * holds no billing helper, and a failed query shows an error message instead of touching the
 * buttons.
 */
package incendo.vectir.androidclient;

import incendo.utility.BillingResult;
import incendo.utility.Inventory;
import incendo.utility.InventoryFinishedListener;
import incendo.utility.SkuDetails;

final class InventoryListener implements InventoryFinishedListener {
    final IapActivity activity;

    InventoryListener(IapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInventoryFinished(BillingResult result, Inventory inventory) {
        // With no billing helper on the activity the result is ignored entirely, without even an
        // error message.
        if (this.activity.billingHelper != null) {
            if (result.isFailure()) {
                // The message joins the localized error text and the result's string form,
                // separated by a colon.
                final String message = activity.getText(R.string.iap_inventory_error).toString() + ": " + result;
                activity.showMessage(message);
                return;
            }

            // A SKU absent from the inventory, or a button missing from the layout, leaves that
            // one label unchanged while the other buttons still update.
            SkuDetails skuDetails1 = inventory.getSkuDetails("license_x1");

            if (skuDetails1 != null) {
                if (activity.buyX1Button != null) {
                    String price = skuDetails1.getPrice();
                    final String text = IapActivity
                            .formatLabel(activity.getText(R.string.buy_1_computer_license).toString(), price);
                    activity.buyX1Button.setText(text);
                }
            }

            SkuDetails skuDetails2 = inventory.getSkuDetails("license_x2");

            if (skuDetails2 != null) {
                if (activity.buyX2Button != null) {
                    String price = skuDetails2.getPrice();
                    final String text = IapActivity
                            .formatLabel(activity.getText(R.string.buy_2_computer_license).toString(), price);
                    activity.buyX2Button.setText(text);
                }
            }

            SkuDetails skuDetails3 = inventory.getSkuDetails("license_x3");

            if (skuDetails3 != null) {
                if (activity.buyX3Button != null) {
                    String price = skuDetails3.getPrice();
                    final String text = IapActivity
                            .formatLabel(activity.getText(R.string.buy_3_computer_license).toString(), price);
                    activity.buyX3Button.setText(text);
                }
            }

            // The fourth lookup is the five-license SKU and feeds buyX5Button.
            SkuDetails skuDetails4 = inventory.getSkuDetails("license_x5");

            if (skuDetails4 != null) {
                if (activity.buyX5Button != null) {
                    String price = skuDetails4.getPrice();
                    final String text = IapActivity
                            .formatLabel(activity.getText(R.string.buy_5_computer_license).toString(), price);
                    activity.buyX5Button.setText(text);
                }
            }
        }
    }
}
