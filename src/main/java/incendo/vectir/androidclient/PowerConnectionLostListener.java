/*
 * Acknowledging the connection-lost dialog marks the app as exiting, then exits the app if a
 * profile is shown, or finishes this activity otherwise.
 */
package incendo.vectir.androidclient;

import android.content.DialogInterface;

final class PowerConnectionLostListener implements DialogInterface.OnClickListener {
	final VectirPowerActivity activity;
	
	PowerConnectionLostListener(VectirPowerActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		activity.app.setExiting(true);
		
		if (activity.profileVisible)
			activity.exitApp();
		else
			activity.finish();
    }
}
