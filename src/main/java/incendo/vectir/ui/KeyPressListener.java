/*
 * Receives each key the keyboard adapter reports through its notifyKeyClicked method.
 */
package incendo.vectir.ui;

public interface KeyPressListener {
    
    void onKeyPress(KeyButton key);
}
