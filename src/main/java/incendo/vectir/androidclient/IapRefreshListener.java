package incendo.vectir.androidclient;

import android.view.View;

final class IapRefreshListener implements View.OnClickListener
   {
   private final IapActivity activity;
   
   IapRefreshListener(final IapActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public void onClick(final View v)
      {
      // A click only shows the online instructions; nothing is reloaded here.
      activity.showOnlineInstructions();
      }
   }
