/*
 * Forwards the popup window's dismiss event to the menu's MenuListener, which must be set before
 * the window closes.
 */
package incendo.vectir.ui;

import android.widget.PopupWindow;

final class MenuDismissListener implements PopupWindow.OnDismissListener {

    final PopupMenu menu;

    MenuDismissListener(PopupMenu popupMenu) {
        menu = popupMenu;
    }

    @Override
    public final void onDismiss() {
        menu.listener.onDismiss();
    }

}
