/*
 * When a dialog is dismissed, it exits the app through the activity only if fullVersionDismissed
 * is false and exitOnDismiss is true. Both flags are read from the activity at that moment.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class DesktopDismissListener implements DialogInterface.OnDismissListener {
    final DesktopProfileActivity activity;

    DesktopDismissListener(DesktopProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (!activity.fullVersionDismissed && activity.exitOnDismiss) {
            activity.exitApp();
        }
    }
}
