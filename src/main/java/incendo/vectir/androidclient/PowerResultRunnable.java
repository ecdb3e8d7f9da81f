/*
 * Holds a network Reply and hands it to VectirPowerActivity.handleReply together with the activity
 * when run.
 */
package incendo.vectir.androidclient;

import incendo.vectir.network.Reply;

public final class PowerResultRunnable implements Runnable {
    final VectirPowerActivity activity;
	/**
	 * Kept until run is called, so the reply is handled on whichever thread executes this
	 * runnable.
	 */
	private Reply result;
	
	public PowerResultRunnable(VectirPowerActivity activity, Reply result) {
		this.activity = activity;
		this.result = result;
	}
	
    public final void run() {
        VectirPowerActivity.handleReply(activity, result);
    }
}
