/*
 * Makes a clicked view act exactly like the back key for a VectirPowerActivity.
 */
package incendo.vectir.androidclient;

import android.view.View;

final class PowerBackClickListener implements View.OnClickListener {
	final VectirPowerActivity activity;
	
	PowerBackClickListener(VectirPowerActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		activity.onBackPressed();
	}
}
