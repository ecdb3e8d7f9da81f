package incendo.vectir.androidclient.profiles;

import android.widget.PopupWindow;

import incendo.vectir.ui.MenuListener;

final class PopupMenuListener implements MenuListener {
    final SelectProfileActivity activity;
    final PopupWindow popup;

    PopupMenuListener(SelectProfileActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public final void onDismiss() {
        // Dismisses only the popup given at construction.
        popup.dismiss();
    }

    @Override
    public final void onItemClick(int menuTag, int position, int color) {
        // Argument order differs: color comes first, then menuTag. Position is dropped.
        activity.handleMenuAction(color, menuTag);
    }
}
