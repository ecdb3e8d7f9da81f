/*
 * Dialog click listener that ignores every click, so the dialog's own button handling is the only
 * effect.
 */
package incendo.vectir.androidclient;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener
   {
   private final ConnectivityActivity activity;
   
   NoOpDialogListener(final ConnectivityActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public void onClick(final DialogInterface dialog, final int which)
      {
      // no op
      }
   }
