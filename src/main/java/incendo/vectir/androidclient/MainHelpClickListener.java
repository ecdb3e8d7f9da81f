/*
 * A click on the help button opens HelpActivity through MainActivity.openHelp.
 */
package incendo.vectir.androidclient;

import android.view.View;

final class MainHelpClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainHelpClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		activity.openHelp();
	}
}
