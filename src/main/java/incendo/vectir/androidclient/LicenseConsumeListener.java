/*
 * Handles the end of consuming a purchase: it keeps the order number on the activity and shows an
 * error when the result failed.
 */
package incendo.vectir.androidclient;

import incendo.utility.BillingResult;
import incendo.utility.ConsumeFinishedListener;
import incendo.utility.Purchase;

final class LicenseConsumeListener implements ConsumeFinishedListener
   {
   final IapActivity activity;
   
   LicenseConsumeListener(final IapActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public void onConsumeFinished(final Purchase purchase, final BillingResult result)
      {
      // This is stored before the helper check, so the support email listeners can include the
      // order number even when the helper is null.
      activity.orderNumber = purchase.getOrderNumber();
      
      new StringBuilder().append("License consumption finished. Purchase: ").append(purchase).append(", result: ")
               .append(result);
      
      if (activity.billingHelper == null)
         return;
      
      // A successful result shows nothing here.
      if (!result.isSuccess())
         {
         final String errorMessage = activity.getString(R.string.iap_purchase_error) + ": " + result;
         activity.showMessage(errorMessage);
         }
      }
   }
