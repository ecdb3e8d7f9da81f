/*
 * Closes the dialog whose button was clicked, using the DialogInterface passed to onClick rather
 * than the stored WhatsNewDialog.
 */
package incendo.vectir.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final WhatsNewDialog whatsNewDialog;

    DismissClickListener(WhatsNewDialog aDialog) {
        whatsNewDialog = aDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
