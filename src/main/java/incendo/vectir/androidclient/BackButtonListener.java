/*
 * Forwards a click on a view to the connectivity activity's back-press handling, so the view
 * behaves like the system Back key.
 */
package incendo.vectir.androidclient;

import android.view.View;

final class BackButtonListener implements View.OnClickListener
   {
   private final ConnectivityActivity activity;
   
   BackButtonListener(final ConnectivityActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public void onClick(final View view)
      {
      activity.onBackPressed();
      }
   }
