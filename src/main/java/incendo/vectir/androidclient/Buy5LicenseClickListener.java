/*
 * Starts an in-app purchase of five licenses through IapActivity.initiatePurchase whenever the
 * attached view is clicked.
 */
package incendo.vectir.androidclient;

import android.view.View;

final class Buy5LicenseClickListener implements View.OnClickListener {
	final IapActivity activity;
	Buy5LicenseClickListener(IapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		IapActivity.initiatePurchase(activity, 5);
	}
}
