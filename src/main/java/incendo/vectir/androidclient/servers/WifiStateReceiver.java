/*
 * Reacts to Wi-Fi state broadcasts for the server search activity; only the enabled state does
 * anything, and only while the activity is waiting for Wi-Fi to come on.
 */
package incendo.vectir.androidclient.servers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.Timer;

/**
 * Receives notifications when Wi-Fi is enabled and starts searching again if
 * a search is in progress
 */
final class WifiStateReceiver extends BroadcastReceiver {
    final ServerSearchActivity activity;

    WifiStateReceiver(ServerSearchActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A broadcast without the state extra reads as unknown and is ignored.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLED:
                break;

            case WifiManager.WIFI_STATE_DISABLING:
                break;

            case WifiManager.WIFI_STATE_ENABLED:
                // Ends the wait and schedules SearchTimerTask on a fresh Timer 5000 ms later,
                // handing the task that timer too.
                if (activity.wifiEnabling) {
                    activity.endWifiWait();
                    Timer timer = new Timer();
                    timer.schedule(new SearchTimerTask(activity, timer), 5000L);
                }
                break;

            case WifiManager.WIFI_STATE_ENABLING:
                break;

            case WifiManager.WIFI_STATE_UNKNOWN:
                break;

        }
    }
}
