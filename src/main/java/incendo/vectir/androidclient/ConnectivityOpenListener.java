/*
 * Opens the connectivity screen from MainActivity and expects a result back.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.view.View;

final class ConnectivityOpenListener implements View.OnClickListener {
	final MainActivity activity;
	
	ConnectivityOpenListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		Intent prefsActivity = new Intent(v.getContext(), ConnectivityActivity.class);
		// Request code 5 identifies this launch in MainActivity's result callback; the settings
		// screen uses 4.
		activity.startActivityForResult(prefsActivity, 5);
	} 
}
