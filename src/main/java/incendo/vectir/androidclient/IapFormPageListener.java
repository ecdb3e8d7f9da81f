/*
 * Click handler that switches the purchase activity to its form page.
 */
package incendo.vectir.androidclient;

import android.view.View;

final class IapFormPageListener implements View.OnClickListener
   {
   private final IapActivity activity;
   
   IapFormPageListener(final IapActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public void onClick(final View v)
      {
      activity.showFormPage();
      }
   }
