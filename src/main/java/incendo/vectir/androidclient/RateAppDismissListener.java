/*
 * Closes the rate-app dialog while storing appRated as true, so declining also counts as rated.
 */
package incendo.vectir.androidclient;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class RateAppDismissListener implements View.OnClickListener {
	final MainActivity activity;
	final Dialog dialog;
	
	RateAppDismissListener(MainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		SharedPreferences.Editor editor = activity.prefs.edit();
        // Committed before the dialog is dismissed, so the flag is stored even though no rating
        // was made.
        editor.putBoolean("appRated", true);
        editor.commit();
		dialog.dismiss();
	}
}
