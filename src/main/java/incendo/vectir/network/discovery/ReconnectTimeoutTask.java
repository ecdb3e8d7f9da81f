package incendo.vectir.network.discovery;

import java.util.TimerTask;

final class ReconnectTimeoutTask extends TimerTask {
	
	final WifiConnection connRef;
	
	ReconnectTimeoutTask(WifiConnection connection) {
		this.connRef = connection;
	}
	
	@Override
	public final void run() {
		// Wakes the waiting connectDevice and allows new connect attempts.
		synchronized(this.connRef.lock) {
			this.connRef.lock.notify();
			this.connRef.reconnecting = false;
		}
	}
}
