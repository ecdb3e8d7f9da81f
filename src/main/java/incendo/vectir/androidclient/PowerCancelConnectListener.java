/*
 * Cancelling the connecting dialog closes the network service, marks the app as exiting, and ends
 * the screen.
 */
package incendo.vectir.androidclient;

import android.content.DialogInterface;

final class PowerCancelConnectListener implements DialogInterface.OnClickListener {
	final VectirPowerActivity activity;
	
	PowerCancelConnectListener(VectirPowerActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
        activity.app.getNetworkService().close(false);
        // The exiting flag stays set until MainActivity.openProfiles clears it on a new start.
        activity.app.setExiting(true);
        activity.connectingDialog.dismiss();
        activity.onStopConnection();

        // A visible profile exits the whole app; otherwise only this activity finishes.
        if (activity.profileVisible)
			activity.exitApp();
		else
			activity.finish();
	}
}
