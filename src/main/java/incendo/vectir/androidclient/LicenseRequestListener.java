/*
 * Opens an email draft asking support to send license codes, with the order number if known and
 * the server error code fixed at construction.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class LicenseRequestListener implements View.OnClickListener
   {
   final IapActivity activity;
   /**
    * The value is set once per listener and written into the body as the server error code.
    */
   final int resultCode;
   
   LicenseRequestListener(final IapActivity activity, final int resultCode)
      {
      this.activity = activity;
      this.resultCode = resultCode;
      }
   
   @Override
   public void onClick(final View view)
      {
      final Uri emailUri = Uri.parse("mailto:support@company.example");
      
      final Intent sendIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Android License Request");
      
      final StringBuilder body = new StringBuilder();
      body.append("Please send my Vectir license code(s). \n\n");
      
      if (activity.orderNumber != null)
         {
         body.append("Order number: " + activity.orderNumber);
         body.append("\n\n");
         }
      
      // Example: with no order number and resultCode 5, the body is the request line, a blank
      // line, then "Server error code: 5".
      body.append("Server error code: " + String.valueOf(resultCode));
      body.append("\n\n");
      sendIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
      activity.startActivity(sendIntent);
      }
   }
