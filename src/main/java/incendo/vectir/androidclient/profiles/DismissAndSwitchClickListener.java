/*
 * Click handler that marks the dialog as dismissed, closes it, and switches to the panel by
 * calling initPanel.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;

final class DismissAndSwitchClickListener implements android.view.View.OnClickListener {
    final ProfileActivity activity;

    DismissAndSwitchClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Set before dismiss so DialogDismissListener sees it and skips exitApp.
        activity.upgradeDismissed = true;
        activity.dialog.dismiss();
        activity.initPanel();
    }
}
