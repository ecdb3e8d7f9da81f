/*
 * Forwards a click to MainActivity.refreshMain.
 */
package incendo.vectir.androidclient;

import android.view.View;

final class MainRefreshClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainRefreshClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
        activity.refreshMain();
	}
}
