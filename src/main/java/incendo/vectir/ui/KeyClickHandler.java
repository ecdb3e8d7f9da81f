/*
 * Relays taps on keyboard grid buttons to the owning KeyboardAdapter. Each button's tag must hold
 * its KeyButton. An Overflow key also switches the adapter's mode before the listener hears about
 * it.
 */
package incendo.vectir.ui;

import android.view.View;
import android.widget.Button;

final class KeyClickHandler implements View.OnClickListener {
    
    final KeyboardAdapter adapter;

    KeyClickHandler(KeyboardAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View v) {
        Button button = (Button)v;
        
        KeyButton keyButton = (KeyButton)button.getTag();
        
        // The mode is switched first, so listeners notified below already see the new mode.
        if (keyButton.getKey() == VirtualKey.Overflow) {
            adapter.toggleMode();
        }
        
        adapter.notifyKeyClicked(keyButton);
    }
}
