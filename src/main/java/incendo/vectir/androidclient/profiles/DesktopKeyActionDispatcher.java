/*
 * Turns key presses from the desktop screen's buttons into actions on DesktopProfileActivity.
 * These show the keyboard, send desktop commands over the activity's connection, or open menus,
 * settings and help. Every press first passes the current menu visibility back to the activity,
 * then switches on the button's key. Keys not listed fall through to the default case and do
 * nothing.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;

import incendo.vectir.ui.ControlState;
import incendo.vectir.ui.KeyButton;
import incendo.vectir.ui.KeyPressListener;
import incendo.vectir.ui.VirtualKey;

final class DesktopKeyActionDispatcher implements KeyPressListener {
    final DesktopProfileActivity activity;

    DesktopKeyActionDispatcher(DesktopProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onKeyPress(KeyButton button) {
        // Hands the activity's own menuVisible value back to setMenuVisible on every press, before
        // the key is examined.
        activity.setMenuVisible(activity.menuVisible);

        switch(button.getKey()) {
            case ShowKeyboard:
                // The plain keyboard calls showKeyboard with false and always hides the function
                // key grid.
                activity.showKeyboard(false);
                activity.functionKeyGrid.setVisibility(View.GONE);
                break;

            case ShowKeyboardEx:
                // The function key grid is hidden only while input is IDLE; in any other state it
                // is left as it is.
                if (activity.inputController.getState() == ControlState.IDLE) {
                    activity.functionKeyGrid.setVisibility(View.GONE);
                }
                activity.showKeyboard(true);
                // After the extended keyboard is shown, the adapter's ArrowFunction key state is
                // reset to 0.
                activity.keyboardAdapter.setKeyState(VirtualKey.ArrowFunction, 0);
                break;

            case ShowDesktop:
                // Codes are passed unchanged. The four-argument form sends the two values ahead of
                // the code, as in DesktopProfilePanelTouchTask.
                activity.connection.sendPosition("Desktop", 0, 0, 65524);
                break;

            case Zoom100Monitor1:
                // Zoom codes use the standalone form with true, like the standalone codes in
                // DesktopProfilePanelTouchTask.
                activity.connection.sendButton("Desktop", 20486, true);
                break;

            case Zoom100Monitor2:
                // The second monitor sends the next code, 20487, in the same standalone form as
                // the first.
                activity.connection.sendButton("Desktop", 20487, true);
                break;

            case RightClick:
                activity.handleRightClick();
                break;

            case Help:
                // Help reopens the setup dialog, passing false.
                activity.showSetupDialog(false);
                break;

            case CloseMenu:
                activity.collapseMenu();
                break;

            case OpenDesktopSettings:
                activity.openDesktopSettings();
                break;

            case OpenMouseSettings:
                activity.openMouseSettings();
                break;

            case ExpandMenu:
                activity.expandMenu();
                break;

            // Any other key is ignored here.
            default:
                break;
        }
    }
}
