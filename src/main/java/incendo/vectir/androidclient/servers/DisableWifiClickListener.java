/*
 * On a dialog button click, first ends the search activity's Wi-Fi wait, then turns Wi-Fi off
 * through the system WifiManager. The cancel counterpart only turns Wi-Fi off.
 */
package incendo.vectir.androidclient.servers;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

final class DisableWifiClickListener implements DialogInterface.OnClickListener {
    final ServerSearchActivity activity;

    DisableWifiClickListener(ServerSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.endWifiWait();
        WifiManager wifi = (WifiManager) activity.getBaseContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
    }
}
