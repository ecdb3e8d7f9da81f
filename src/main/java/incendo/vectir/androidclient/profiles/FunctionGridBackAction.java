/*
 * Back action for the function grid that works like ControlGridBackAction: it hides the keyboard
 * grid only when the keyboard controller's state is not IDLE.
 */
package incendo.vectir.androidclient.profiles;

import incendo.vectir.ui.Action;
import incendo.vectir.ui.ControlState;

final class FunctionGridBackAction implements Action {
    final ProfileActivity activity;

    FunctionGridBackAction(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void perform() {
        if (activity.keyboardController.getState() != ControlState.IDLE) {
            activity.hideKeyboardGrid();
        }
    }
}
