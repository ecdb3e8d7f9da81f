package incendo.vectir.ui;

/**
 * States of the key combination controller (KeyComboSender.getState). DEFAULT is the idle state
 * resetState returns to; BASIC is the soft keyboard alone, EXTENDED the soft keyboard with the
 * control-key grid (setStateFromFlag), ARROWS the function/arrow grid with the keyboard hidden.
 * The other names are what callers use for the same states.
 */
public final class ControlState {
    public static final int DEFAULT = 0;
    public static final int BASIC = 1;
    public static final int EXTENDED = 2;
    public static final int ARROWS = 3;

    public static final int IDLE = DEFAULT;
    public static final int Idle = DEFAULT;
    public static final int Sticky = DEFAULT;
    public static final int SoftKeyboard = BASIC;
    public static final int SoftKeyboardExtended = EXTENDED;

    private ControlState() {
    }
}
