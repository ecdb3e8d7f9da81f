/*
 * Sends the user to the vendor's social profile page from the About screen when the view is
 * clicked.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AboutFacebookListener implements View.OnClickListener {
	final AboutActivity activity;
	
	AboutFacebookListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
        Uri uri = Uri.parse("https://www.facebook.com/examplevendor");
        // ACTION_VIEW lets the system pick the browser or app that opens the page.
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(i);
	}
}
