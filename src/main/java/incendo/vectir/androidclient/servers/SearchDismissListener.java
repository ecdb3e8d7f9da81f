/*
 * A dialog button listener whose onClick does nothing, so its button only closes the dialog, as
 * any AlertDialog button does.
 */
package incendo.vectir.androidclient.servers;

import android.content.DialogInterface;

final class SearchDismissListener implements DialogInterface.OnClickListener {
    final ServerSearchActivity activity;

    SearchDismissListener(ServerSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
