/*
 * Click handler that closes the activity's shared dialog and then calls startFreeUpgrade on the
 * same activity, in that order.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {
    final ProfileActivity activity;

    CancelClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.dialog.dismiss();
        activity.startFreeUpgrade();
    }
}
