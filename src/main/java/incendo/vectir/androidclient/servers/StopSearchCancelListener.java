/*
 * When the search dialog is cancelled, stops Wi-Fi discovery and Bluetooth discovery on the search
 * activity, skipping either one whose scanner or manager is still null.
 */
package incendo.vectir.androidclient.servers;

import android.content.DialogInterface;

final class StopSearchCancelListener implements DialogInterface.OnCancelListener {
    final ServerSearchActivity activity;

    StopSearchCancelListener(ServerSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.wifiScanner != null) {
            activity.wifiScanner.stopDiscovery();
        }
        if (activity.btManager != null) {
            activity.btManager.cancelDiscovery();
        }
    }
}
