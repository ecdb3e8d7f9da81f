/*
 * Click handler that closes the dialog passed at construction, whatever view was clicked; the
 * activity is stored with it.
 */
package incendo.vectir.androidclient.profiles;

import android.app.Dialog;
import android.view.View;

final class AboutRemoteDismissListener implements View.OnClickListener {
    final SelectProfileActivity activity;
    final Dialog dialog;

    AboutRemoteDismissListener(SelectProfileActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
