/*
 * Opens an email composer addressed to the support address, with a subject that carries the app
 * version and a platform suffix.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import incendo.utility.ResourceUtils;

final class AboutEmailListener implements View.OnClickListener {
	final AboutActivity activity;
	
	AboutEmailListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		// The address is read from the support_email string resource on each click.
		Uri uri = Uri.parse("mailto:" + ResourceUtils.getResourceString(R.string.support_email, activity));
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        // Only a default mode equal to modeFooter gets the first suffix; every other mode gets the
        // Android suffix.
        String platform = (VectirApplication.getDefaultMode() == VectirApplication.modeFooter) ? " BB10" : " Android";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Vectir Remote " + AboutActivity.appVersion + platform);
        activity.startActivity(sendIntent);		
	}
}
