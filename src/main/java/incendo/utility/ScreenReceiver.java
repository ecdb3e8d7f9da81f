/*
 * Tracks the screen's on/off state from broadcasts in the public screenOn flag, which starts true.
 * The listener is notified on each such broadcast, even when the state is unchanged.
 */
package incendo.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the screen state from the SCREEN_ON/SCREEN_OFF broadcasts and passes each change on.
 */
public final class ScreenReceiver extends BroadcastReceiver {
    public boolean screenOn = true;
    private final ScreenStateListener listener;

    public ScreenReceiver(ScreenStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            screenOn = true;
        } else {
            // Any other action leaves screenOn as it was, and the listener is not told.
            return;
        }
        listener.onScreenStateChanged(screenOn);
    }
}
