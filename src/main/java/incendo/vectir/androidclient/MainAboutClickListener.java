/*
 * A click on the about button opens AboutActivity through MainActivity.openAbout.
 */
package incendo.vectir.androidclient;

import android.view.View;

final class MainAboutClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainAboutClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
        activity.openAbout();
	}
}
