/*
 * Dialog click listener that leaves the app by calling exitApp on the profile activity it was
 * given.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

/**
 * Exits the profile whichever button index is passed.
 */
final class RemoteUnavailableExitListener implements android.content.DialogInterface.OnClickListener {
    /**
     * Set once in the constructor, this is the activity whose exitApp runs on each click.
     */
    final ProfileActivity activity;

    RemoteUnavailableExitListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.exitApp();
    }
}
