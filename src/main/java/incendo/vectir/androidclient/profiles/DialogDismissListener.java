/*
 * Runs when a dialog is dismissed and calls exitApp only if stopOnExit is set and upgradeDismissed
 * is still false, so listeners that set upgradeDismissed before dismissing avoid the exit.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {
    final ProfileActivity activity;

    DialogDismissListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (!activity.upgradeDismissed && activity.stopOnExit) {
            activity.exitApp();
        }
    }
}
