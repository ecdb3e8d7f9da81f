/*
 * Opens the purchase web page in a browser through an ACTION_VIEW intent when the view is clicked,
 * started from the IapActivity that owns this listener.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class WebsiteClickListener implements View.OnClickListener {
	final IapActivity activity;

	WebsiteClickListener(IapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		Uri marketplaceUri = Uri.parse("http://www.shop.example/purchase/mobile/");
		final Intent marketplaceIntent = new Intent(Intent.ACTION_VIEW, marketplaceUri);
		activity.startActivity(marketplaceIntent);
	}
}
