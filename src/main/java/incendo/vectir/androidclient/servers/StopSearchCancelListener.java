package incendo.vectir.androidclient.servers;

import android.content.DialogInterface;

final class StopSearchCancelListener implements DialogInterface.OnCancelListener {
    final ServerSearchActivity activity;

    StopSearchCancelListener(ServerSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        if (activity.wifiSearch != null) {
            activity.wifiSearch.stop();
        }
        if (activity.btSearch != null) {
            activity.btSearch.stop();
        }
    }
}
