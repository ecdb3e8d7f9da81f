/*
 * Dialog click handler that takes no action of its own and ignores which button was pressed.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class DesktopNoOpClickListener implements android.content.DialogInterface.OnClickListener {
    final DesktopProfileActivity activity;

    DesktopNoOpClickListener(DesktopProfileActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
    }
}
