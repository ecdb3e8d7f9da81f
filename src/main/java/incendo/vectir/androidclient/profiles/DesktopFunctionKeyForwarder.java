/*
 * Routes KeyPressListener callbacks of a DesktopProfileActivity to the same inputController that
 * DesktopControlKeyForwarder uses; the field is read at each press.
 */
package incendo.vectir.androidclient.profiles;

import incendo.vectir.ui.KeyButton;
import incendo.vectir.ui.KeyPressListener;

final class DesktopFunctionKeyForwarder implements KeyPressListener {
    final DesktopProfileActivity activity;

    DesktopFunctionKeyForwarder(DesktopProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onKeyPress(KeyButton button) {
        // Forwards every key press to the input controller without filtering.
        activity.inputController.onKeyPressed(button);
    }
}
