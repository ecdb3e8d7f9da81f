/*
 * Gives keys marked special a latching behaviour in the keyboard grid. A press shows them pressed,
 * and a release flips their active flag and reports them to the adapter. A release on
 * ShowFunctionKeys swaps the function layout in instead. Returning isSpecial() consumes touches on
 * special keys, so KeyClickHandler only handles the other keys.
 */
package incendo.vectir.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class KeyTouchHandler implements View.OnTouchListener {
    
    final KeyboardAdapter adapter;

    KeyTouchHandler(KeyboardAdapter adapter) {
        this.adapter = adapter;
    }
    
    public final boolean onTouch(View v, MotionEvent event) {
        Button button = (Button)v;
        KeyButton keyButton = (KeyButton)button.getTag();
        
        if (event.getAction() == MotionEvent.ACTION_UP) {
            
            if (keyButton.getKey() == VirtualKey.ShowFunctionKeys) {
                adapter.toggleFnKeys();
            } else if (keyButton.isSpecial()) {
                // The active flag lives on the shared KeyButton, so getView redraws this pressed
                // look after the cell is recycled.
                keyButton.setActive(!keyButton.isActive());
                button.setPressed(keyButton.isActive());
                adapter.notifyKeyClicked(keyButton);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (keyButton.isSpecial()) {
                button.setPressed(true);
            }
        }
        
        return keyButton.isSpecial();
    }
}
