package incendo.utility;

/**
 * Told by ScreenReceiver when the screen turns on or off.
 */
public interface ScreenStateListener {
    void onScreenStateChanged(boolean screenOn);
}
