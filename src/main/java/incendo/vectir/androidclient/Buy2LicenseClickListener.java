/*
 * Starts an in-app purchase of two licenses through IapActivity.initiatePurchase whenever the
 * attached view is clicked.
 */
package incendo.vectir.androidclient;

import android.view.View;

final class Buy2LicenseClickListener implements View.OnClickListener {
	final IapActivity activity;
	Buy2LicenseClickListener(IapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		IapActivity.initiatePurchase(activity, 2);
	}
}
