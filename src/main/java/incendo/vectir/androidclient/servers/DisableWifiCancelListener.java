/*
 * When the dialog it is set on is cancelled, turns Wi-Fi off again through the system WifiManager.
 * Unlike the click listener, it does not call endWifiWait on the search activity.
 */
package incendo.vectir.androidclient.servers;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

final class DisableWifiCancelListener implements DialogInterface.OnCancelListener {
    final ServerSearchActivity activity;

    DisableWifiCancelListener(ServerSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        WifiManager wifi = (WifiManager) activity.getBaseContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
    }
}
