/*
 * Empty button listener for dialogs shown by ServersActivity. A click runs no code of its own
 * beyond the dialog's default handling.
 */
package incendo.vectir.androidclient.servers;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
   DismissDialogListener(ServersActivity activity) {
      this.activity = activity;
   }
   
   final ServersActivity activity;

   @Override
   public final void onClick(DialogInterface dialog, int which) {

   }
}
