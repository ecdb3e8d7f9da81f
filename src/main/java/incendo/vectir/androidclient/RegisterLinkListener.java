/*
 * Opens the registration web page from the purchase screen when its view is clicked.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RegisterLinkListener implements View.OnClickListener
   {
   private final IapActivity activity;
   
   RegisterLinkListener(final IapActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public void onClick(final View view)
      {
      final Uri target = Uri.parse("http://www.company.example/support/register/");
      // ACTION_VIEW lets the system choose the app for the http URL.
      final Intent viewUri = new Intent(Intent.ACTION_VIEW, target);
      activity.startActivity(viewUri);
      }
   }
