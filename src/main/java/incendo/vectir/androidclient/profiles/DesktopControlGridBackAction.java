/*
 * Back action that asks the desktop activity to close its input menus, but only when its input
 * controller reports a state other than IDLE. In IDLE it does nothing.
 */
package incendo.vectir.androidclient.profiles;

import incendo.vectir.ui.Action;
import incendo.vectir.ui.ControlState;

final class DesktopControlGridBackAction implements Action {
    final DesktopProfileActivity activity;

    DesktopControlGridBackAction(DesktopProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void perform() {
        if (activity.inputController.getState() != ControlState.IDLE) {
            activity.closeInputMenus();
        }
    }
}
