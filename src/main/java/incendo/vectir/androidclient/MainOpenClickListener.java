/*
 * Forwards a click to MainActivity.openMain.
 */
package incendo.vectir.androidclient;

import android.view.View;

final class MainOpenClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainOpenClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
        activity.openMain();
	}
}
