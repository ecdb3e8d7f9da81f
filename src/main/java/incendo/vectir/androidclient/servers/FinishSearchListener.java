/*
 * On a dialog button click, stops the search the same way the cancel-search button does, by
 * calling its handler with a null view.
 */
package incendo.vectir.androidclient.servers;

import android.content.DialogInterface;

final class FinishSearchListener implements DialogInterface.OnClickListener {
    final ServerSearchActivity activity;

    FinishSearchListener(ServerSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.btnCancelSearchClick(null);
    }
}
