/*
 * Lets a listener react when the Back key goes down on this grid before any input method sees it.
 * The back press is still passed on, because onKeyPreIme always returns false.
 */
package incendo.vectir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.GridView;

public class GridViewListener extends GridView {
    
    /**
     * Stays null until setListener is called, and a null listener means back presses are ignored
     * here.
     */
    private Action listener;
    
    public GridViewListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public final void setListener(Action listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN half of a back press fires the listener, so one press runs perform
        // once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {   
            listener.perform();
        }
        return false;
    }
}
