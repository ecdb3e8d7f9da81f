/*
 * Confirms leaving the connection screen, optionally turning Wi-Fi off, then marks the application
 * as exiting and closes.
 */
package incendo.vectir.androidclient;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

final class PowerDisconnectListener implements DialogInterface.OnClickListener {
	final VectirPowerActivity activity;
	final boolean keepWifi;
	final boolean keepNetwork;
	
	PowerDisconnectListener(VectirPowerActivity activity, boolean keepWifi, boolean keepNetwork) {
		this.activity = activity;
		this.keepWifi = keepWifi;
		this.keepNetwork = keepNetwork;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// Cleared first, so the activity no longer treats itself as waiting for Wi-Fi while it
		// shuts down.
		activity.waitingForWifi = false;
    	
    	// Wi-Fi is switched off only when neither keepWifi nor keepNetwork is set.
    	if (!keepWifi && !keepNetwork)
    		((WifiManager)activity.getBaseContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    	
		activity.app.setExiting(true);
		
		// With the profile visible the whole app exits; otherwise only this activity finishes.
		if (activity.profileVisible)
			activity.exitApp();
		else
			activity.finish();
	}
}
