/*
 * Resets the stored connection counter to zero and closes the dialog that offered the reset.
 */
package incendo.vectir.androidclient;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class ResetConnectCounterListener implements View.OnClickListener {
	final MainActivity activity;
	final Dialog dialog;
	
	ResetConnectCounterListener(MainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		SharedPreferences.Editor editor = activity.prefs.edit();
        // The counter is zeroed and committed before the dialog goes away, so the reset stands
        // even if the activity then ends.
        editor.putInt("connectCounter", 0);
        editor.commit();
        
		dialog.dismiss();
	}
}
