/*
 * Handles the end of a purchase flow: it checks the outcome, confirms the purchase's developer
 * payload equals this device's id, asks the billing helper to consume the purchase, then starts
 * validation through IapActivity.startValidation with the SKU and purchase token. A failed result
 * or a payload mismatch shows a message and stops before consuming.
 */
package incendo.vectir.androidclient;

import incendo.utility.BillingResult;
import incendo.utility.DeviceUtils;
import incendo.utility.Purchase;
import incendo.utility.PurchaseListener;

final class PurchaseFinishedListener implements PurchaseListener {
    final IapActivity activity;

    PurchaseFinishedListener(IapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
        new StringBuilder("Purchase finished: ").append(result).append(", purchase: ").append(purchase);
        if (this.activity.billingHelper != null) {
            if (result.isFailure()) {
                final String message = this.activity.getString(R.string.iap_purchase_error) + ": " + result;
                this.activity.showMessage(message);
                return;
            }
            String developerPayload = purchase.getDeveloperPayload();
            // A purchase whose payload differs from this device's id gets an authentication
            // message and is neither consumed nor validated.
            if (!developerPayload.equals(DeviceUtils.getDeviceId(this.activity))) {
                final String authError = this.activity.getString(R.string.iap_authentication_error);
                this.activity.showMessage(authError);
                return;
            }
            this.activity.billingHelper.consume(purchase, this.activity.billingListener);

            String sku = purchase.getSku();

            // The store's static test SKU is validated as a single-license purchase.
            if (sku.equals("android.test.purchased")) { // Test purchase
                sku = "license_x1";
            }

            IapActivity.startValidation(this.activity, sku, purchase.getToken());
        }
    }
}
