/*
 * Purchase button handler for the full-version prompt. It marks the prompt dismissed, locks the
 * application object and closes the dialog, then sends the user to buy.
 */
package incendo.vectir.androidclient.profiles;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import incendo.vectir.androidclient.IapActivity;
import incendo.vectir.androidclient.VectirApplication;

final class DesktopPurchaseClickListener implements View.OnClickListener {

    final DesktopProfileActivity activity;
	
	DesktopPurchaseClickListener(DesktopProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
        activity.markFullVersionDismissed();
        activity.app2.setLocked(true);
        activity.fullVersionDialog.dismiss();

        // With no default mode set, IapActivity opens at start page 1 for a result with request
        // code 6. Otherwise the store page opens through a view intent.
        if (VectirApplication.getDefaultMode() == VectirApplication.modeNone) {
            Intent mode_intent = new Intent(activity, IapActivity.class);
            mode_intent.putExtra("startPage", 1);
            activity.startActivityForResult(mode_intent, 6);
        }
        else {
            Uri uri = Uri.parse("http://www.store.example/purchase/mobile/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
	}
}
