/*
 * Binds one menu item to a click: it reports the item's group id, item id and position to the
 * menu's listener, then dismisses the popup, which also fires onDismiss.
 */
package incendo.vectir.ui;

import android.view.View;

final class MenuItemClickListener implements View.OnClickListener {

    final PopupMenu menu;
    final ActionItem item;

    MenuItemClickListener(PopupMenu aPopupMenu, ActionItem anActionItem) {
        menu = aPopupMenu;
        item = anActionItem;
    }

    @Override
    public final void onClick(View view) {
        menu.listener.onItemClick(item.getGroupId(), item.getItemId(), item.getPosition());
        menu.popupWindow.dismiss();
    }

}
