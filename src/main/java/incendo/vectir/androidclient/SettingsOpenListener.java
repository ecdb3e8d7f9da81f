/*
 * Opens the settings screen from MainActivity and expects a result back.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.view.View;

import incendo.vectir.androidclient.settings.SettingsActivity;

final class SettingsOpenListener implements View.OnClickListener {
	final MainActivity activity;
	
	SettingsOpenListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		Intent prefsActivity = new Intent(v.getContext(), SettingsActivity.class);
		// Request code 4 identifies this launch in MainActivity's result callback; the
		// connectivity screen uses 5.
		activity.startActivityForResult(prefsActivity, 4);
	}
}
