/*
 * Makes a clicked view act exactly like the back key for a VectirBaseActivity.
 */
package incendo.vectir.androidclient;

import android.view.View;

final class BaseBackClickListener implements View.OnClickListener {
	final VectirBaseActivity activity;
	
	BaseBackClickListener(VectirBaseActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		activity.onBackPressed();
	}
}
