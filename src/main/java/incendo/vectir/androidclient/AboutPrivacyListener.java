/*
 * Opens the vendor's mobile privacy page in the system's chosen viewer when the About screen's
 * privacy view is clicked.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AboutPrivacyListener implements View.OnClickListener {
	final AboutActivity activity;
	
	AboutPrivacyListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
        Uri privacyUri = Uri.parse("http://www.app-vendor.example/mobile/privacy/");
        Intent privacyIntent = new Intent(Intent.ACTION_VIEW, privacyUri);
        activity.startActivity(privacyIntent);
	}
}
