/*
 * Turns key presses from an on-screen keyboard into bracketed key command strings and sends them
 * to the "Desktop" target through NetworkClient. Modifier presses (Ctrl, Alt, Win, Shift) collect
 * in heldKeys until a normal key or text arrives. Then sendKeys emits every key's down code, the
 * text, and the up codes in reverse order, and clears the held set. An Alt then Tab sequence
 * leaves Alt down so later Tabs can cycle, until another key or releaseAlt lets it go. A separate
 * state field follows the arrow/function toggle and is reported to a ModeListener through integer
 * codes.
 */
package incendo.vectir.ui;

import incendo.vectir.androidclient.R;
import incendo.vectir.network.NetworkClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class KeyComboSender {
    
    /**
     * True between an Alt+Tab send and the next releaseAlt; while true Alt is held down on the
     * remote side and heldKeys is not cleared.
     */
    private boolean altActive;
    private int state;
    
    private NetworkClient network = null;
    /**
     * Ordered modifiers pressed since the last send, with no duplicates added by onKeyPressed;
     * sendKeys is usually given this same list, so it is reversed and cleared in place.
     */
    private List heldKeys = new ArrayList();
    
    private ModeListener listener;
    
    public KeyComboSender(final NetworkClient networkCallback) {
        network = networkCallback;
        state = ControlState.IDLE;
    }
    
    private void notifyState(final int newState) {
        if (listener != null) {
            listener.onModeChanged(newState);
        }
    }

    /**
     * Builds a single message of down codes, optional text and up codes. Example: heldKeys [Ctrl,
     * Esc] gives "[EXTKEYS][CTRLDOWN][ESC][CTRLUP]", because the up pass only emits codes for
     * modifiers.
     */
    private void sendKeys(final List keys, final String text) {        
        // releaseAlt clears heldKeys, so when keys is heldKeys (as from sendText) the list is
        // emptied here and only the text is sent.
        if (altActive) {
            releaseAlt();
        }
        
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[EXTKEYS]");
        
        // if we're about to press alt tab... remember this...
        if (keys.size() == 2) {
            // Only an exact two-key list in this order sets the flag; [Tab, Alt] or three keys
            // leave Alt to be released normally.
            if (keys.get(0) == VirtualKey.Alt && keys.get(1) == VirtualKey.Tab) {
                altActive = true;
            }
        }
        
        for (Iterator it = keys.iterator(); it.hasNext();) {
            VirtualKey vk = (VirtualKey)it.next();
            
            String keyString = null;
            
            switch (vk) {
                case Ctrl:          keyString = "[CTRLDOWN]";       break;
                case Alt:           keyString = "[ALTDOWN]";        break;
                case Win:           keyString = "[WINDOWN]";        break;
                case Shift:         keyString = "[SHIFTDOWN]";      break;
                case Esc:           keyString = "[ESC]";            break;
                case Tab:           keyString = "[TAB]";            break;
                case Enter:         keyString = "[ENTER]";          break;
                case Space:         keyString = "[SPACE]";          break;
                case Back:          keyString = "[BACK]";           break;
                case Del:           keyString = "[DEL]";            break;
                case PageUp:        keyString = "[PAGEUP]";         break;
                case PageDown:      keyString = "[PAGEDOWN]";       break;
                case Up:            keyString = "[ARROWUP]";        break;
                case Down:          keyString = "[ARROWDOWN]";      break;
                case Left:          keyString = "[ARROWLEFT]";      break;
                case Right:         keyString = "[ARROWRIGHT]";     break;
                case Home:          keyString = "[HOME]";           break;
                case End:           keyString = "[END]";            break;
                case F1:            keyString = "[F1]";             break;
                case F2:            keyString = "[F2]";             break;
                case F3:            keyString = "[F3]";             break;
                case F4:            keyString = "[F4]";             break;
                case F5:            keyString = "[F5]";             break;
                case F6:            keyString = "[F6]";             break;
                case F7:            keyString = "[F7]";             break;
                case F8:            keyString = "[F8]";             break;
                case F9:            keyString = "[F9]";             break;
                case F10:           keyString = "[F10]";            break;
                case F11:           keyString = "[F11]";            break;
                case F12:           keyString = "[F12]";            break;
                case Plus:          keyString = "[PLUS]";           break;
                case Minus:         keyString = "[MINUS]";          break;
                case Ins:           keyString = "[INS]";            break;
                case Print:         keyString = "[PRINT]";          break;
            }
            
            // Keys with no case here, such as Placeholder or Overflow, add nothing to the message.
            if (keyString != null) {
                stringBuilder.append(keyString);
            }
        }

        // The text is wrapped as "[STRSTART][text][STREND]" between the down and up codes, so held
        // modifiers apply to it.
        if (text != null) {
            stringBuilder.append("[STRSTART]");
            stringBuilder.append("[").append(text).append("]");
            stringBuilder.append("[STREND]");
        }
        
        // Reversing makes modifiers come back up in the opposite order they went down; because
        // keys is heldKeys, the held list itself is reordered, e.g. [Alt, Tab] stays as [Tab, Alt]
        // while Alt is active.
        Collections.reverse(keys);
        for (Iterator it = keys.iterator(); it.hasNext();) {
            VirtualKey vk = (VirtualKey)it.next();
            
            String keyString = null;
            
            switch (vk) {
                case Ctrl:          keyString = "[CTRLUP]";         break;
                case Alt:
                    // During Alt+Tab the ALTUP is left out so the remote Alt key stays down for
                    // further Tab presses.
                    if (!altActive) {
                        keyString = "[ALTUP]";
                    }
                    break;
                case Win:           keyString = "[WINUP]";          break;
                case Shift:         keyString = "[SHIFTUP]";        break;
                case Esc:           break;
                case Tab:           break;
                case Enter:         break;
                case Back:          break;
                case Del:           break;
                case PageUp:        break;
                case PageDown:      break;
                case Up:            break;
                case Down:          break;
                case Left:          break;
                case Right:         break;
                case Home:          break;
                case End:           break;
                case F1:            break;
                case F2:            break;
                case F3:            break;
                case F4:            break;
                case F5:            break;
                case F6:            break;
                case F7:            break;
                case F8:            break;
                case F9:            break;
                case F10:           break;
                case F11:           break;
                case F12:           break;
                case Plus:          break;
                case Minus:         break;
                case Ins:           break;
                case Print:         break;
            }
            
            if (keyString != null) {
                stringBuilder.append(keyString);
            }
        }
        
        network.sendText("Desktop", stringBuilder.toString());
        
        // With Alt still held, the held list and listener are left alone so the Alt+Tab sequence
        // can continue.
        if (!altActive) {
            heldKeys.clear();
            notifyState(0);
        }
    }
    
    /**
     * Builds the eight keys of the top row; the Shift, Win, Ctrl and Alt buttons use the (byte) 0
     * constructor, and ArrowFunction switches between arrow and function layouts in onKeyPressed.
     */
    public static List createTopRow() {
        List keys = new ArrayList();


        keys.add(new KeyButton(VirtualKey.Esc, "Esc"));
        keys.add(new KeyButton(VirtualKey.Shift, "Shift", (byte) 0));
        keys.add(new KeyButton(VirtualKey.Tab, R.drawable.tab_black_96));
        keys.add(new KeyButton(VirtualKey.Del, "Del"));
        keys.add(new KeyButton(VirtualKey.Win, (byte) 0));
        keys.add(new KeyButton(VirtualKey.Ctrl, "Ctrl", (byte) 0));
        keys.add(new KeyButton(VirtualKey.Alt, "Alt", (byte) 0));
        keys.add(new KeyButton(VirtualKey.ArrowFunction));
        
        return keys;
    }
    
    /**
     * Builds the 18-cell navigation layout: twelve cells in the first line and six in the second.
     * Fn sits at index 4, the same cell as the toggle key in createFunctionRow, so the toggle
     * stays in place when the grid swaps lists.
     */
    public static List createNavRow() {
        List keys = new ArrayList();
        
        
        // first line

        keys.add(new KeyButton(VirtualKey.Home, R.drawable.home_black_96));
        keys.add(new KeyButton(VirtualKey.PageUp, "Pgup"));
        keys.add(new KeyButton(VirtualKey.Plus, "+"));
        
        // Placeholder cells keep the grid aligned; KeyboardAdapter draws them invisible and
        // sendKeys ignores them.
        keys.add(new KeyButton(VirtualKey.Placeholder, ""));
        KeyButton button = new KeyButton(VirtualKey.ShowFunctionKeys, "Fn");
        button.markDone();
        keys.add(button);
        keys.add(new KeyButton(VirtualKey.Placeholder, ""));
        
        keys.add(new KeyButton(VirtualKey.End, "End"));
        keys.add(new KeyButton(VirtualKey.PageDown, "Pgdn"));
        keys.add(new KeyButton(VirtualKey.Minus, "-"));
        
        keys.add(new KeyButton(VirtualKey.Placeholder, ""));
        keys.add(new KeyButton(VirtualKey.Up, R.drawable.up_black_96));
        keys.add(new KeyButton(VirtualKey.Placeholder, ""));
        
        // second line
        
        keys.add(new KeyButton(VirtualKey.Print, "Prnt"));
        keys.add(new KeyButton(VirtualKey.Ins, "Ins"));
        keys.add(new KeyButton(VirtualKey.Enter, R.drawable.enter_black_96));
        
        keys.add(new KeyButton(VirtualKey.Left, R.drawable.left_black_96));
        keys.add(new KeyButton(VirtualKey.Down, R.drawable.down_black_96));
        keys.add(new KeyButton(VirtualKey.Right, R.drawable.right_black_96));
        
        return keys;
    }
    
    /**
     * Also 18 cells, matching createNavRow, because KeyboardAdapter indexes this list with
     * positions counted from its main items.
     */
    public static List createFunctionRow() {
        List keys = new ArrayList();

        keys.add(new KeyButton(VirtualKey.Placeholder, ""));
        keys.add(new KeyButton(VirtualKey.Placeholder, ""));
        keys.add(new KeyButton(VirtualKey.Placeholder, ""));
        keys.add(new KeyButton(VirtualKey.Placeholder, ""));

        keys.add(new KeyButton(VirtualKey.ShowFunctionKeys, R.drawable.arrows_black_96));
        keys.add(new KeyButton(VirtualKey.Placeholder, ""));

        keys.add(new KeyButton(VirtualKey.F1, "F1"));
        keys.add(new KeyButton(VirtualKey.F2, "F2"));
        keys.add(new KeyButton(VirtualKey.F3, "F3"));
        keys.add(new KeyButton(VirtualKey.F4, "F4"));
        keys.add(new KeyButton(VirtualKey.F5, "F5"));
        keys.add(new KeyButton(VirtualKey.F6, "F6"));
        keys.add(new KeyButton(VirtualKey.F7, "F7"));
        keys.add(new KeyButton(VirtualKey.F8, "F8"));
        keys.add(new KeyButton(VirtualKey.F9, "F9"));
        keys.add(new KeyButton(VirtualKey.F10, "F10"));
        keys.add(new KeyButton(VirtualKey.F11, "F11"));
        keys.add(new KeyButton(VirtualKey.F12, "F12"));
        
        return keys;
    }
    
    /**
     * Sends a bare "[EXTKEYS][ALTUP]" message, ends the Alt+Tab sequence and empties heldKeys.
     */
    private void releaseAlt() {
        StringBuilder stringBuilder = new StringBuilder();
        
        stringBuilder.append("[EXTKEYS]");
        stringBuilder.append("[ALTUP]");
        
        network.sendText("Desktop", stringBuilder.toString());
        altActive = false;
        heldKeys.clear();
        
        notifyState(0);
        
        // Adds a 20 ms pause between the ALTUP message and any message the caller sends next; an
        // interrupt only shortens the wait.
        try {
            Thread.sleep(20);
        } catch(Exception e) {
            // ignore
        }
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Sets which listener will get state updates.
     * @param listener keyboard state listener
     */
    public final void setListener(final ModeListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies the controller that a key button was pressed.
     * @param key key button
     */
    public final void onKeyPressed(final KeyButton key) {
        // ArrowFunction switches only between EXTENDED and ARROWS and reports codes 2 and 6, or 4,
        // 5 and 1. In IDLE or BASIC state it changes nothing.
        if (key.getKey() == VirtualKey.ArrowFunction) {
            if (state == ControlState.EXTENDED) {
                state = ControlState.ARROWS;
                notifyState(2);

                notifyState(6);
            } else if (state == ControlState.ARROWS) {
                state = ControlState.EXTENDED;
                notifyState(4);

                notifyState(5);

                notifyState(1);
            }
        }

        // Non-modifier keys are sent at once together with any held modifiers; keys not listed,
        // including ArrowFunction, send nothing.
        switch (key.getKey()) {
            case Esc:
            case Tab:
            case Del:
            case Enter:
            case Space:
            case Back:
            case Left:
            case Right:
            case Up:
            case Down:
            case Print:
            case Plus:
            case Minus:
            case Ins:
            case Home:
            case PageUp:
            case PageDown:
            case End:
            case F1:
            case F2:
            case F3:
            case F4:
            case F5:
            case F6:
            case F7:
            case F8:
            case F9:
            case F10:
            case F11:
            case F12:
                sendKey(key.getKey());
                break;

            case Ctrl:
            case Alt:
            case Win:
            case Shift:
                VirtualKey vk = key.getKey();
                // A modifier pressed during Alt+Tab first ends it; pressing Alt itself only
                // releases Alt and is not added as a new held key.
                if (altActive) {
                    releaseAlt();
                    if (vk == VirtualKey.Alt) {
                        break;
                    }
                }
                
                // Pressing a held modifier again adds nothing unless it is the only one held, e.g.
                // Shift twice sends "[EXTKEYS][SHIFTDOWN][SHIFTUP]"; with Ctrl and Shift held, a
                // second Shift is ignored.
                if (!heldKeys.contains(vk)) {
                    heldKeys.add(vk);
                } else {
                    // double pressed... send it!
                    if (heldKeys.size() == 1) {
                        sendKeys(heldKeys, null);
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Sends one key together with any held modifiers; during Alt+Tab a Tab is sent alone so that
     * Alt stays down.
     */
    public final void sendKey(VirtualKey key) {
        if (key == VirtualKey.Tab && altActive) {
            StringBuilder stringBuilder = new StringBuilder();
            
            stringBuilder.append("[EXTKEYS]");
            stringBuilder.append("[TAB]");
            
            network.sendText("Desktop", stringBuilder.toString());
        } else {
            // Alt is released before the key joins the list, because releaseAlt clears it.
            if (altActive) {
                releaseAlt();
            }
            heldKeys.add(key);
            sendKeys(heldKeys, null);
        }
    }
    
    /**
     * Any held modifiers wrap the text, and the held set is cleared afterwards unless Alt+Tab is
     * active.
     */
    public final void sendText(String text) {
        sendKeys(heldKeys, text);
    }

    /**
     * Sets state directly and, unlike onKeyPressed, sends nothing to the listener.
     */
    public final void setStateFromFlag(final boolean fn) {
        if (fn) {
            state = ControlState.EXTENDED;
        } else {
            state = ControlState.BASIC;
        }
    }

    public final void resetState() {
        state = ControlState.IDLE;
    }
}
