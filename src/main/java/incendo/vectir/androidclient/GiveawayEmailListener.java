/*
 * Opens an email draft to the giveaway address with a filled subject and a blank entry form in the
 * body when the view is clicked.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class GiveawayEmailListener implements View.OnClickListener
   {
   private final FreeUpgradeActivity activity;
   
   GiveawayEmailListener(final FreeUpgradeActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public void onClick(final View view)
      {
      final Uri emailUri = Uri.parse("mailto:giveaway@company.example");
      
      // ACTION_SENDTO with a mailto URI limits the choice to email apps and takes the recipient
      // from the URI.
      final Intent sendIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
      // The subject says BB10 only when the default mode is modeFooter (BB10), otherwise Android.
      sendIntent.putExtra(Intent.EXTRA_SUBJECT,
               "Vectir " + ((VectirApplication.getDefaultMode() == VectirApplication.modeFooter) ? "BB10" : "Android")
                        + " Giveaway");
      // The body is a template of labelled blank lines for the user to fill in.
      sendIntent.putExtra(Intent.EXTRA_TEXT, "Full name: \n\n" + "Facebook user name: \n\n"
               + "And/or Twitter user name: \n\n");
      activity.startActivity(sendIntent);
      }
   }
