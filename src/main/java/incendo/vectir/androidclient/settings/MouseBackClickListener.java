/*
 * Back button of the mouse settings footer. A click behaves like the system back key on
 * MouseSettingsActivity.
 */
package incendo.vectir.androidclient.settings;

import android.view.View;

final class MouseBackClickListener implements View.OnClickListener {
   MouseBackClickListener(MouseSettingsActivity activity) {
      this.activity = activity;
   }

   final MouseSettingsActivity activity;

   @Override
   public final void onClick(View view) {
      this.activity.onBackPressed();
   }
}
