/*
 * Links the servers popup menu to its activity. Dismissing the menu also closes the dim window
 * shown behind it, and an item click passes only its action to handleAction.
 */
package incendo.vectir.androidclient.servers;

import android.widget.PopupWindow;

import incendo.vectir.ui.MenuListener;

final class PopupActionListener implements MenuListener {
    final ServersActivity activity;

    final PopupWindow dimWindow;

    PopupActionListener(ServersActivity activity, PopupWindow dimWindow) {
        this.activity = activity;
        this.dimWindow = dimWindow;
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
