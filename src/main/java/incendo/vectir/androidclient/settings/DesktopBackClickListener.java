/*
 * Back button of the desktop settings footer. A click behaves like the system back key on
 * DesktopSettingsActivity.
 */
package incendo.vectir.androidclient.settings;

import android.view.View;

final class DesktopBackClickListener implements View.OnClickListener {
   DesktopBackClickListener(DesktopSettingsActivity activity) {
      this.activity = activity;
   }
  
   final DesktopSettingsActivity activity;

   @Override
   public final void onClick(View view) {
      this.activity.onBackPressed();
   }
}
