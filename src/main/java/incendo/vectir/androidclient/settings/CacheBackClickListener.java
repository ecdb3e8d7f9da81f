/*
 * Back button of the cache settings footer. A click behaves like pressing the system back key on
 * CacheSettingsActivity.
 */
package incendo.vectir.androidclient.settings;

import android.view.View;

final class CacheBackClickListener implements View.OnClickListener {
   CacheBackClickListener(CacheSettingsActivity activity) {
      this.activity = activity;
   }
   
   final CacheSettingsActivity activity;

   @Override
   public final void onClick(View view) {
      this.activity.onBackPressed();
   }
}
