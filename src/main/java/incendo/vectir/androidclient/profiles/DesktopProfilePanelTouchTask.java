package incendo.vectir.androidclient.profiles;

import android.os.AsyncTask;

/**
 * Sends one pointer command off the UI thread. The params are key, x, y and a fast mouse flag.
 */
final class DesktopProfilePanelTouchTask extends AsyncTask<Integer, Void, Void> {
    final DesktopProfilePanel panel;

    DesktopProfilePanelTouchTask(DesktopProfilePanel panel) {
        this.panel = panel;
    }

    @Override
    protected final Void doInBackground(Integer[] params) {
        // At least three params are required, and ordinary keys read a fourth. A null element
        // throws on unboxing.
        Integer key = params[0];
        Integer x = params[1];
        Integer y = params[2];

        // These codes are sent after the two values.
        if (key == 65526 || 
            key == 65525 || 
            key == 65531 || 
            key == 65533 || 
            key == 65529 || 
            key == 65532 || 
            key == 65523) {
            panel.networkClient.sendPosition("Desktop", x, y, key);
            return null;
        }

        // These codes are sent on their own.
        if (key == 20482 || key == 20483
            || key == 20480 || key == 20481) {
            panel.networkClient.sendButton("Desktop", key, true);
            return null;
        }

        boolean fastMouse = false;
        // Only 1 turns fast mouse on; any other value sends without it.
        if (params[3] == 1)
         fastMouse = true;

        panel.networkClient.sendMouse("Desktop", key, x, y, fastMouse);
        return null;
    }
}
