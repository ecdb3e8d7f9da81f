/*
 * Listener for the add-server dialog's cancel button. Its body is empty, so pressing cancel does
 * only what the dialog does by default.
 */
package incendo.vectir.androidclient.servers;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
   CancelDialogListener(AddServerClickListener addServerClickListener) {
      this.parent = addServerClickListener;
   }

   final AddServerClickListener parent;

   @Override
   public final void onClick(DialogInterface dialog, int which) {

   }
}
