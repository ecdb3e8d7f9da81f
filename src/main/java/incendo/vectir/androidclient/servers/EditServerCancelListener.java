package incendo.vectir.androidclient.servers;

import android.content.DialogInterface;

final class EditServerCancelListener implements DialogInterface.OnClickListener {
    final EditServerActivity activity;

    EditServerCancelListener(EditServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
