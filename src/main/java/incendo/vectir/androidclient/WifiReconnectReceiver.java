/*
 * Watches Wi-Fi broadcasts while the activity waits for Wi-Fi. On the first connected network or
 * enabled radio, it clears waitingForWifi and schedules ReconnectTimerTask one second later on a
 * new Timer.
 */
package incendo.vectir.androidclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.Timer;

final class WifiReconnectReceiver extends BroadcastReceiver {
	final VectirPowerActivity activity;
	
	WifiReconnectReceiver(VectirPowerActivity activity) {
		this.activity = activity;
	}
	
	public final void onReceive(Context c,Intent i) { 
        String action = i.getAction();
        if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = i.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            switch(info.getDetailedState()) {
            case CONNECTED:
            	// Clearing the flag before scheduling keeps a second broadcast of either kind from
            	// starting another reconnect.
            	if (activity.waitingForWifi) {
            		activity.waitingForWifi = false;
            		
            		Timer timer = new Timer();
            		// The task gets its Timer and runs on that Timer's background thread, not the
            		// UI thread.
            		timer.schedule(new ReconnectTimerTask(activity, timer), 1000);
            	}
            	break;
            }
        }
        else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            switch(i.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
            case WifiManager.WIFI_STATE_ENABLED:
            	// An enabled-state broadcast also needs isWifiEnabled to agree before a reconnect
            	// is scheduled.
            	if (activity.waitingForWifi && activity.isWifiEnabled()) {
            		activity.waitingForWifi = false;

            		Timer timer = new Timer();
            		timer.schedule(new ReconnectTimerTask(activity, timer), 1000);
            	}
            	break;
            }
        }
    }
}
