/*
 * Closes the Wi-Fi progress dialog, then tries to reconnect; ReconnectTimerTask posts it to the
 * main handler.
 */
package incendo.vectir.androidclient;

public final class PowerDismissRunnable implements Runnable {
    final VectirPowerActivity activity;

	public PowerDismissRunnable(VectirPowerActivity activity) {
		this.activity = activity;
	}

    public final void run() {
        // The dialog may be null, but the reconnect attempt runs either way.
        if(activity.wifiProgressDialog != null)
        	activity.wifiProgressDialog.dismiss();
        
        activity.reconnectIfServerSet();
    }
}
