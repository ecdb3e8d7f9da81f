package incendo.vectir.ui;

/**
 * States of the key combination controller (KeyComboSender.getState). IDLE is the state
 * resetState returns to; BASIC is the soft keyboard alone, EXTENDED the soft keyboard with the
 * control-key grid (setStateFromFlag), ARROWS the function/arrow grid with the keyboard hidden.
 */
public final class ControlState {
    public static final int IDLE = 0;
    public static final int BASIC = 1;
    public static final int EXTENDED = 2;
    public static final int ARROWS = 3;

    private ControlState() {
    }
}
