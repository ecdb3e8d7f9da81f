/*
 * Click handler that dismisses the activity's dialog and then calls startFreeUpgrade, the same two
 * steps as CancelClickListener.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;

final class DismissAndResetClickListener implements android.view.View.OnClickListener {
    final ProfileActivity activity;

    DismissAndResetClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.dialog.dismiss();
        activity.startFreeUpgrade();
    }
}
