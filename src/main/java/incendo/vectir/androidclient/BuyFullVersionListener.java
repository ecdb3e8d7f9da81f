/*
 * Routes a purchase button click by the application's default mode: in modeNone it opens the
 * in-app purchase screen, otherwise the purchase web page in a browser.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class BuyFullVersionListener implements View.OnClickListener {
	final AboutActivity activity;
	BuyFullVersionListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onClick(View view) {
        // IapActivity opens on page 1 under request code 1, so the outcome returns to
        // AboutActivity's onActivityResult.
        if (VectirApplication.getDefaultMode() == VectirApplication.modeNone) {
            final Intent intent = new Intent(activity, IapActivity.class);
            intent.putExtra("startPage", 1);
            activity.startActivityForResult(intent, 1);
        } else {
            Uri marketplaceUri = Uri.parse("http://www.shop.example/purchase/mobile/");
            final Intent intent = new Intent(Intent.ACTION_VIEW, marketplaceUri);
            activity.startActivity(intent);
        }
    }
}
