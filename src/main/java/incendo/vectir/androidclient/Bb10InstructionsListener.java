/*
 * Records that the instructions dialog has been shown, so that the flag is stored once the user
 * answers it.
 */
package incendo.vectir.androidclient;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class Bb10InstructionsListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	Bb10InstructionsListener(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * which is ignored, so every button wired to this listener sets the same flag.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("bb10_instructions_displayed", true);
        editor.commit();
	}
}
