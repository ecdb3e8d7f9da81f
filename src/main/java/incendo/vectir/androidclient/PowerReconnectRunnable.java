/*
 * Reconnects to the application's current device, with both flags of connectToServer set to false.
 */
package incendo.vectir.androidclient;

final class PowerReconnectRunnable implements Runnable {
	final VectirPowerActivity activity;
	
	PowerReconnectRunnable(VectirPowerActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		// Any exception from the attempt is swallowed, so a failed reconnect ends silently.
		try {
			activity.connectToServer(activity.app.getConnection(), false, false);
		} catch (Exception e) {}
	}
}
