/*
 * Dialog click listener whose onClick has an empty body, so a click does nothing here.
 */
package incendo.vectir.androidclient.servers;

import android.content.DialogInterface;

final class HelpDismissListener implements DialogInterface.OnClickListener {
    final EditServerActivity activity;

    HelpDismissListener(EditServerActivity activity) {
        this.activity = activity;
    }

    /**
     * The dialog and the button index are both ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
