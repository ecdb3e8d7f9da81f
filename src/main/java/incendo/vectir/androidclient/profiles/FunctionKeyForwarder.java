/*
 * Key press listener that hands each pressed key to the profile activity's keyboard controller,
 * which decides what the key does.
 */
package incendo.vectir.androidclient.profiles;

import incendo.vectir.ui.KeyButton;
import incendo.vectir.ui.KeyPressListener;

/**
 * Passes every key press to the keyboard controller unchanged.
 */
final class FunctionKeyForwarder implements KeyPressListener {
    final ProfileActivity activity;

    FunctionKeyForwarder(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onKeyPress(KeyButton key) {
        // The controller is read from the activity at each press, so a controller replaced later
        // still gets the keys.
        activity.keyboardController.onKeyPressed(key);
    }
}
