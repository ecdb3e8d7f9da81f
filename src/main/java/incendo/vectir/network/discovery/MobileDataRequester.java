/*
 * Keeps the HIPRI mobile data feature requested on a worker thread and reports readiness through
 * mobileReady. run repeats once a second until running is cleared. Each round it asks
 * ConnectivityManager to start the feature, and when the request is still being set up it waits
 * for the HIPRI network to connect and adds a route to the server's host. WifiConnection runs this
 * on its own thread, polls mobileReady, and ends it by clearing running and calling stop.
 */
package incendo.vectir.network.discovery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Asks the Connectivity Manager to set up a route to the server over the HIPRI mobile data network.
 */
final class MobileDataRequester implements Runnable {

	final WifiConnection owner;

	/**
	 * Shared with other threads: stopMobileData clears running to end both loops here, and
	 * startMobileData reads mobileReady.
	 */
	public AtomicBoolean running, mobileReady;

	MobileDataRequester(WifiConnection connection) {
		this.owner = connection;
		this.running = new AtomicBoolean(true);
		this.mobileReady = new AtomicBoolean(false);
	}

	/**
	 * Polls the HIPRI state up to 20 times, 1 s apart, then routes the server address over HIPRI.
	 * It returns false if running was cleared, if the network is still not connected, or if the
	 * name does not resolve. An interrupt ends the polling early and falls through to the same
	 * checks.
	 */
	private boolean waitForRoute(final String server) {
        ConnectivityManager connmgr = (ConnectivityManager)this.owner.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connmgr == null) {
    		return false;
        }
		try {
			int attempts = 0;
			final int max_attempts = 20;
			while(this.running.get() && attempts++ < max_attempts) {
				State state = connmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
				StringBuilder sb = new StringBuilder();
				sb.append("Waiting for mobile data on. State ");
				sb.append(state);
				if(state.compareTo(State.CONNECTED) == 0) {
					break;
				}
				Thread.sleep(1000);
			}
		}
		catch(InterruptedException ex) {
		}
		/* Check to see if connected first */
		if(!this.running.get()) {
			return false;
		}
		if(connmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState().compareTo(State.CONNECTED) != 0) {
			return false;
		}
		InetAddress addr = WifiConnection.resolveAddress(server);
		if(addr == null) {
			return false;
		}
        byte[] address = addr.getAddress();
        int host = (address[3] & 0xFF) << 24 |
                   (address[2] & 0xFF) << 16 |
                   (address[1] & 0xFF) << 8  |
                   (address[0] & 0xFF);
        return connmgr.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, host);
	}

	/**
	 * Stops using the HIPRI mobile data network feature.
	 */
	public final void stop() {
        ConnectivityManager connmgr = (ConnectivityManager)this.owner.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connmgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
	}

	@Override
	public final void run() {
		while(this.running.get()) {
			boolean success = false;
	        ConnectivityManager connmgr = (ConnectivityManager)this.owner.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(connmgr == null) {
	        	success = false;
	        }
	        else {
				State state = connmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
				StringBuilder sb = new StringBuilder();
				sb.append("TYPE_MOBILE_HIPRI network state: ");
				sb.append(state);
				// While HIPRI is still connecting, no new request is made and this round reports
				// not ready.
				if(state.compareTo(State.CONNECTING) == 0) {
					success = false;
				}
				else {
			        int retValue = connmgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
			        // -1 counts as failure, 0 counts as ready at once, and any other value waits
			        // for the route.
			        if(-1 == retValue) {
			        	success = false;
			        }
			        else {
						if(retValue == 0) {
							success = true;
						}
						else {
							String destination = this.owner.serverInfo.host;
							success = waitForRoute(destination);
						}
					}
				}
    		}
			// Set again every round, so readiness can fall back to false after it has been true.
			this.mobileReady.set(success);
			try {
				Thread.sleep(1000);
			}
			catch(InterruptedException ex) {
			}
		}
	}
}
