/*
 * Opens the vendor's social feed in the system's chosen viewer when clicked on the About screen.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AboutTwitterListener implements View.OnClickListener {
	final AboutActivity activity;
	
	AboutTwitterListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
        Uri uri = Uri.parse("https://twitter.com/appvendor");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(i);
	}
}
