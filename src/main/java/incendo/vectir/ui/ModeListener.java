/*
 * Receives the integer state codes that KeyComboSender reports through its notifyState method.
 */
package incendo.vectir.ui;

public interface ModeListener {
    
    void onModeChanged(int state);
}
