/*
 * Close-button handler that cancels the dialog of the fragment it was built with; cancel also runs
 * that dialog's cancel listener.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
   final ControlDialogFragment dialogFragment;

   DismissClickListener(ControlDialogFragment dialogFragment) {
      this.dialogFragment = dialogFragment;
   }

   @Override
   public final void onClick(View view) {
      this.dialogFragment.getDialog().cancel();
   }
}
