package incendo.vectir.androidclient;

import android.content.DialogInterface;

final class PowerConfirmListener implements DialogInterface.OnClickListener {
	final VectirPowerActivity activity;
	
	PowerConfirmListener(VectirPowerActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
        activity.app.getNetworkService().close(false);
        activity.app.setConnected(true);
        activity.connectingDialog.dismiss();
        activity.onStopConnection();

        if (activity.profileVisible)
			activity.exitApp();
		else
			activity.finish();
	}
}
