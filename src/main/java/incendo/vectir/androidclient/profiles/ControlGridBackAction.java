/*
 * Back action for the control grid: it hides the keyboard grid only while the activity's keyboard
 * controller is not IDLE, and otherwise does nothing.
 */
package incendo.vectir.androidclient.profiles;

import incendo.vectir.ui.Action;
import incendo.vectir.ui.ControlState;

final class ControlGridBackAction implements Action {
    final ProfileActivity activity;

    ControlGridBackAction(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void perform() {
        if (activity.keyboardController.getState() != ControlState.IDLE) {
            activity.hideKeyboardGrid();
        }
    }
}
