/*
 * Opens the app's store listing and records in the default shared preferences that the app has
 * been rated.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

final class AboutRateAppListener implements View.OnClickListener {
	final AboutActivity activity;
	
	AboutRateAppListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		Uri storeUri = Uri.parse("https://play.google.com/store/apps/details?id=incendo.vectir.androidclient");
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, storeUri);
		activity.startActivity(rateIntent);
		// The flag is written after the store is launched, whether or not a rating is left; commit
		// writes it synchronously before onClick returns.
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).edit();
		ed.putBoolean("appRated", true);
		ed.commit();
	}
}
