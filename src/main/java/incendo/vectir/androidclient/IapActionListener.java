package incendo.vectir.androidclient;

import android.view.View;

final class IapActionListener implements View.OnClickListener
   {
   private final IapActivity activity;
   
   IapActionListener(final IapActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public void onClick(final View v)
      {
      // A click makes the IapActivity show its form page.
      activity.showFormPage();
      }
   }
