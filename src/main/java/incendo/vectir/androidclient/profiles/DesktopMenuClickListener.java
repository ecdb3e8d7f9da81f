/*
 * Click handler that marks the full-version prompt as dismissed, closes that dialog, then attaches
 * the desktop panel. The flag is set before dismiss is called.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;

final class DesktopMenuClickListener implements View.OnClickListener {
    final DesktopProfileActivity activity;

    DesktopMenuClickListener(DesktopProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.markFullVersionDismissed();
        activity.fullVersionDialog.dismiss();
        activity.attachPanel();
    }
}
