/*
 * Runs input bridge changes on an AsyncTask worker thread, reading and writing the owner's
 * inputBridge field directly. Action 0 disconnects any existing UdpCommandClient, connects a new
 * one to the owner's serverInfo and local address, and sends reply 27 to the listeners if that
 * succeeds. Action 1 disconnects the bridge and clears the field.
 */
package incendo.vectir.network.discovery;

import android.os.AsyncTask;

import incendo.vectir.network.Reply;

/**
 * Connects (0) or disconnects (1) the input bridge in the background.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class InputBridgeTask extends AsyncTask {

	final WifiConnection owner;
	private WifiConnection listener;

	public InputBridgeTask(WifiConnection owner, WifiConnection listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		// params must be an Integer array whose first element picks the action; any value other
		// than 0 or 1 does nothing.
		int i = (int)((Integer[])params)[0];
		if(i == 0) {
			if(this.owner.inputBridge != null) {
				this.owner.inputBridge.disconnect();
			}
			this.owner.inputBridge = new UdpCommandClient(this.listener);
			if(this.owner.inputBridge.connect(this.owner.serverInfo, this.owner.clientVersion, this.owner.getLocalAddress())) {
				Reply response = new Reply(27);
				this.owner.notifyListeners(response);
			}
		}
		else if(i == 1) {
			if(this.owner.inputBridge != null) {
				this.owner.inputBridge.disconnect();
				this.owner.inputBridge = null;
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
