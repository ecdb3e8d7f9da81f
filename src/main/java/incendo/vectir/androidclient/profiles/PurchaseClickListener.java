/*
 * Click handler that disables the panel, closes the session and dismisses the dialog. It then
 * either opens IapActivity at start page 1 for a result with request code 4, or in any other mode
 * opens a purchase web page in a viewer.
 */
package incendo.vectir.androidclient.profiles;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import incendo.vectir.androidclient.IapActivity;
import incendo.vectir.androidclient.VectirApplication;

final class PurchaseClickListener implements android.view.View.OnClickListener {
    final ProfileActivity activity;

    PurchaseClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setPanelEnabled(false);
        activity.closeSession();
        // Set before a new activity is launched, because launching one pauses this activity.
        activity.setIgnoreNextPause(true);
        activity.dialog.dismiss();
        if (VectirApplication.getDefaultMode() == VectirApplication.modeNone) {
            Intent intent = new Intent(activity, IapActivity.class);
            intent.putExtra("startPage", 1);
            activity.startActivityForResult(intent, 4);
        }
        else {
            Uri uri = Uri.parse("http://www.remote-app.example/purchase/mobile/");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            activity.startActivity(intent);
        }
    }
}
