/*
 * Dialog button callback whose onClick has an empty body, so a press runs no code of this class.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
    final ProfileActivity activity;

    NoOpClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
