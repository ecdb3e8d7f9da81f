/*
 * Stops the connection and then closes, either the whole app or just this activity.
 */
package incendo.vectir.androidclient;

import android.content.DialogInterface;

final class PowerFinishListener implements DialogInterface.OnClickListener {
	final VectirPowerActivity activity;
	
	PowerFinishListener(VectirPowerActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
    	activity.onStopConnection();
    	
    	// The exiting flag is set only when the activity alone finishes; exitApp is used in the
    	// other case.
    	if (!activity.profileVisible)
    		activity.app.setExiting(true);
    	
        if (activity.profileVisible)
			activity.exitApp();
		else
			activity.finish();
    }
}
