/*
 * Maps numeric mode changes to actions on the activity: releasing all keys, showing the keyboard
 * with controls, showing soft input after a delay, hiding the function grid, or setting the
 * ArrowFunction key state.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;

import incendo.vectir.ui.ModeListener;
import incendo.vectir.ui.VirtualKey;

final class ProfileKeyboardModeListener implements ModeListener {
    final ProfileActivity activity;

    ProfileKeyboardModeListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onModeChanged(int i) {
        // Mode 3 and any other unlisted value fall through without effect.
        switch (i) {
            case 0:
                if (activity.controlKeyboardAdapter != null) {
                    activity.controlKeyboardAdapter.releaseAllKeys();
                }
                return;
            case 1:
                activity.showKeyboardWithControls();
                return;
            case 2:
                activity.showSoftInputDelayed();
                return;
            // Modes 5 and 6 set ArrowFunction's state to 0 and 1 respectively; as with mode 0,
            // nothing happens while controlKeyboardAdapter is null.
            case 5:
                if (activity.controlKeyboardAdapter != null) {
                    activity.controlKeyboardAdapter.setKeyState(VirtualKey.ArrowFunction, 0);
                }
                return;
            case 6:
                if (activity.controlKeyboardAdapter != null) {
                    activity.controlKeyboardAdapter.setKeyState(VirtualKey.ArrowFunction, 1);
                }
                return;
            case 4:
                activity.functionKeyboardGrid.setVisibility(View.INVISIBLE);
                return;
        }
    }
}
