/*
 * Connects to the device the application currently holds, off the UI thread, logging the attempt
 * first.
 */
package incendo.vectir.androidclient;

import android.os.AsyncTask;

import incendo.vectir.network.ConnectionInfo;
import incendo.vectir.network.model.DeviceInfo;

final class ConnectTask extends AsyncTask {
    final VectirPowerActivity activity;
    
	ConnectTask(VectirPowerActivity activity) {
		this.activity = activity;
	}
	
	ConnectTask(VectirPowerActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
    protected final Object doInBackground(Object... params) {
        DeviceInfo dInfo = activity.app.getConnection();
        NetworkLog.appendLog("Connecting to " + dInfo.serialNumber, activity.getApplicationContext());
        ConnectionInfo cInfo = activity.app.getConnectionInfo();
        
		// For a device already marked connected, its payload replaces the password in the
		// ConnectionInfo before both are handed to the network service.
		if (dInfo.connected)
			cInfo.password = dInfo.payload;
        
        activity.app.getNetworkService().connectDevice(dInfo, cInfo);

        // The result is unused, since onPostExecute does nothing.
        return "";
    }

    @Override
    protected final void onPostExecute(Object result) {
    }

    @Override
    protected final void onPreExecute() {
    }
}
