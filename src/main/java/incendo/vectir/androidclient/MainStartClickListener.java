package incendo.vectir.androidclient;

import android.view.View;

final class MainStartClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainStartClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
        activity.openAbout();
	}
}
