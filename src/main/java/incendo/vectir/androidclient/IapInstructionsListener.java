/*
 * Click handler that asks the purchase activity to show its online instructions.
 */
package incendo.vectir.androidclient;

import android.view.View;

final class IapInstructionsListener implements View.OnClickListener
   {
   private final IapActivity activity;
   
   IapInstructionsListener(final IapActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public void onClick(final View v)
      {
      activity.showOnlineInstructions();
      }
   }
