/*
 * Opens an email draft to support asking for license help, adding the order number once a consume
 * has stored one.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class LicenseHelpListener implements View.OnClickListener
   {
   final IapActivity activity;
   
   LicenseHelpListener(final IapActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public void onClick(final View view)
      {
      final Uri emailUri = Uri.parse("mailto:support@company.example");
      
      final Intent sendIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Android License Help");
      
      final StringBuilder body = new StringBuilder();
      
      // Until a consume stores an order number, this stays null and the body is the empty string.
      if (activity.orderNumber != null)
         {
         body.append("Order number: " + activity.orderNumber);
         body.append("\n\n");
         }
      
      sendIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
      activity.startActivity(sendIntent);
      }
   }
