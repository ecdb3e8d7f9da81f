/*
 * Opens a fixed social-media page from the upgrade screen when its view is clicked.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class FacebookLinkListener implements View.OnClickListener
   {
   private final FreeUpgradeActivity activity;
   
   FacebookLinkListener(final FreeUpgradeActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public void onClick(final View view)
      {
      final Uri target = Uri.parse("https://facebook.example/company");
      // ACTION_VIEW with an https URI lets the system pick the browser or matching app.
      final Intent viewUri = new Intent(Intent.ACTION_VIEW, target);
      activity.startActivity(viewUri);
      }
   }
