package incendo.vectir.network.discovery;

import android.os.AsyncTask;

import incendo.vectir.network.model.ServerType;

/**
 * Shuts down the server session in the background.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class DisconnectTask extends AsyncTask {

	final WifiConnection owner;

	DisconnectTask(WifiConnection connection) {
		this.owner = connection;
	}

	@Override
	protected final Object doInBackground(Object[] o) {
		// Runs the session shutdown off the caller's thread. close waits on it for at most 2 s.
		if(this.owner.session != null) {
			this.owner.session.shutdown(false);
			this.owner.session = null;
		}
		// Mobile data is only released for servers reached over MOBILE.
		if(this.owner.serverInfo != null) {
			if(this.owner.serverInfo.port == ServerType.MOBILE) {
				this.owner.stopMobileData();
			}
		}
		return "Success";
	}

	@Override
	protected final void onPostExecute(Object obj) {
	}

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
	}
}
