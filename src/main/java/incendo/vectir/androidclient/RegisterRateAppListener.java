/*
 * Opens the app's store listing from the server registration screen and records that the app was
 * rated.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

final class RegisterRateAppListener implements View.OnClickListener {
	final RegisterServerActivity activity;
	
	RegisterRateAppListener(RegisterServerActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		Uri appUri = Uri.parse("https://play.google.com/store/apps/details?id=incendo.vectir.androidclient");
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, appUri);
        activity.startActivity(storeIntent);
        
        // Writes to the default shared preferences of the base context rather than a field of the
        // activity; commit stores the flag synchronously, after the store has been launched.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).edit();
		editor.putBoolean("appRated", true);
		editor.commit();
	}
}
