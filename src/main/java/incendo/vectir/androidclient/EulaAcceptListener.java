/*
 * Handles acceptance of the licence agreement shown in MainActivity: it stores the choice, then
 * moves on to the main screen.
 */
package incendo.vectir.androidclient;

import android.content.SharedPreferences;
import android.view.View;

final class EulaAcceptListener implements View.OnClickListener {
	final MainActivity activity;
	
	EulaAcceptListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("eulaAccepted", true);
        editor.commit();
        
		// The flag is committed before the flipper advances, so the acceptance is already stored
		// when the main buttons are set up.
		activity.mainFlipper.showNext();
		activity.setupMainButtons();
	}
}
