/*
 * Marks the app as rated, closes the rate prompt, then opens the app's store listing.
 */
package incendo.vectir.androidclient;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

final class RateAppStoreListener implements View.OnClickListener {
	final MainActivity activity;
	final Dialog dialog;
	
	RateAppStoreListener(MainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
        // The flag is committed before the store opens, so it is stored even if the user never
        // rates.
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("appRated", true);
        editor.commit();
        
        dialog.dismiss();
        
		// The listing is identified by the app's package id in the query string.
		Uri appUri = Uri.parse("https://play.google.com/store/apps/details?id=incendo.vectir.androidclient");
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, appUri);
        activity.startActivity(storeIntent);
	}
}
