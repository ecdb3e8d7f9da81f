package incendo.vectir.androidclient.servers;

import android.widget.PopupWindow;

import incendo.vectir.ui.MenuListener;

final class PopupActionListener implements MenuListener {
    final ServersActivity activity;

    final PopupWindow dimWindow;

    PopupActionListener(ServersActivity activity, PopupWindow popupwindow) {
        this.activity = activity;
        dimWindow = popupwindow;
    }

    @Override
    public final void onDismiss() {
        dimWindow.dismiss();
    }

    @Override
    public final void onItemClick(int action, int position, int id) {
        activity.handleAction(action);
    }
}
