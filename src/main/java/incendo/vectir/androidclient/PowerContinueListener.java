package incendo.vectir.androidclient;

import android.content.DialogInterface;

final class PowerContinueListener implements DialogInterface.OnClickListener {
	final VectirPowerActivity activity;
	
	PowerContinueListener(VectirPowerActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		activity.app.setConnected(true);
		
		if (activity.profileVisible)
			activity.exitApp();
		else
			activity.finish();
    }
}
