package incendo.vectir.androidclient;

import android.view.View;

final class MainConnectClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainConnectClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		activity.openHelp();
	}
}
