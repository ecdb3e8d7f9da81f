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
    public final void onItemClick(int action, int itemId, int position) {
        // The profile position comes first, then the action. The item id repeats the action.
        activity.handleMenuAction(position, action);
    }
}
