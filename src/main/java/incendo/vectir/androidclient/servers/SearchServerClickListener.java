/*
 * Handles the search button. When the default mode is -1 the search starts directly; otherwise the
 * activity first shows its search-options dialog.
 */
package incendo.vectir.androidclient.servers;

import android.view.View;

import incendo.vectir.androidclient.VectirApplication;

final class SearchServerClickListener implements View.OnClickListener {
   final ServersActivity activity;
   
   SearchServerClickListener(ServersActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      if(VectirApplication.getDefaultMode() == -1) {
         activity.startServerSearch();
      } else {
         activity.showSearchDialog();
      }
   }
}
