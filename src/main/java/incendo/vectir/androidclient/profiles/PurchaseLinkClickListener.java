/*
 * Same purchase flow as PurchaseClickListener, except that it sets upgradeDismissed first and
 * dismisses the dialog before closing the session.
 */
package incendo.vectir.androidclient.profiles;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import incendo.vectir.androidclient.IapActivity;
import incendo.vectir.androidclient.VectirApplication;

final class PurchaseLinkClickListener implements android.view.View.OnClickListener {
    final ProfileActivity activity;

    PurchaseLinkClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // With this flag set, DialogDismissListener skips exitApp when the dialog closes, so the
        // app stays alive while the purchase screen is shown.
        activity.upgradeDismissed = true;
        activity.setPanelEnabled(false);
        activity.dialog.dismiss();
        activity.closeSession();
        activity.setIgnoreNextPause(true);
        // modeNone routes to IapActivity with request code 4; any other mode opens the purchase
        // web page.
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
