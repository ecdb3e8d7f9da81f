/*
 * Feeds KeyButton lists to a grid of inflated key buttons and sizes the keys from the screen
 * width. getView picks which list to show, in this order: the single expand key, the function
 * list, the mode list, then the main items. getCount always uses the main list's size, so fnItems
 * and modeItems must have at least that many entries. Each cell gets new click and touch handlers
 * that report back through notifyKeyClicked. Any state change calls notifyDataSetChanged to redraw
 * the grid.
 */
package incendo.vectir.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;

import java.util.Iterator;
import java.util.List;

public final class KeyboardAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    private Context context;
    
    private KeyPressListener listener;
    
    private boolean transparent;
    
    private VectirApplication app;
    
    /**
     * Despite its use as a height, this is also the icon edge length and the basis of font size
     * and the expand key's width.
     */
    private int keyHeight;
    private float iconScale;

    private float fontScale;
    
    /**
     * While true the grid shows only the expand key, in one double-width cell.
     */
    private boolean expanded;
    private KeyButton expandKey;
    private List items;
    private List fnItems;
    private List modeItems;
    private boolean fnVisible;

    private boolean scaled;
    
    /**
     * Only 0 or 1; 1 shows modeItems when they have been set.
     */
    private int mode;
    
    public KeyboardAdapter(Context context, List items, List fnItems) {
        
        this.context = context;
        this.items = items;
        this.fnItems = fnItems;
        
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.app = (VectirApplication)context.getApplicationContext();
        
        this.mode = 0;
        
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        
        float keyWidthScale = context.getResources().getDimension(R.dimen.keyboard_key_width_scale);
        iconScale = context.getResources().getDimension(R.dimen.desktop_icon_scale);
        // Example: a 1080 px wide screen with a width scale of 1.5 gives keyHeight (1080 / 4) /
        // 1.5 = 180.
        keyHeight = (int)((screenWidth / 4) / keyWidthScale);

        fontScale = context.getResources().getDimension(R.dimen.keyboard_key_font_scale);
    }
    
    /**
     * Created once and reused, so its state carries across redraws.
     */
    private KeyButton createExpandKey() {
        if (expandKey == null) {
            expandKey = new KeyButton(VirtualKey.ExpandMenu, R.drawable.ellipsis_96);
        }
        
        return expandKey;
    }
    
    public final void showExpandButton() {
        expanded = true;
        notifyDataSetChanged();
    }
    
    public final void setListener(KeyPressListener listener) {
        this.listener = listener;
    }
    
    protected final void notifyKeyClicked(KeyButton key) {
        if (listener != null) {
            listener.onKeyPress(key);
        }
    }
    
    /**
     * Only the main items are searched, so matching keys in fnItems or modeItems keep their icon
     * index.
     */
    public final void setKeyState(VirtualKey key, int state) {
        if (items != null) {
            for (Iterator it = items.iterator(); it.hasNext();) {
                KeyButton button = (KeyButton)it.next();
                if (button.getKey() == key) {
                    button.setIconIndex(state);
                }
            }
        }
        
        notifyDataSetChanged();
    }
    
    public final void setModeItems(List items) {
        this.modeItems = items;
    }

    public final void hideExpandButton() {
        if (expanded) {
            expanded = false;
            notifyDataSetChanged();
        }
    }
    
    public final int getRowWidth() {
        return keyHeight * 2;
    }
    
    /**
     * Example: width 1080 gives 270 / 4 = 67 after integer division, times an iconScale of 1.5 =
     * 100, capped below to 96. The scaled flag then changes the padding in getView.
     */
    public final void updateScale() {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        
        keyHeight = (width / 4) / 4;
        keyHeight = (int)(keyHeight * iconScale);
        
        if (keyHeight > 96) {
            keyHeight = 96;
        }
        
        scaled = true;
    }

    public final void releaseAllKeys() {
        if (items != null) {
            for (Iterator it = items.iterator(); it.hasNext();) {
                KeyButton button = (KeyButton)it.next();
                button.setActive(false);
            }
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * With no function list the toggle does nothing, which stops getView from reading a null
     * fnItems.
     */
    public final void toggleFnKeys() {
        if (fnItems != null) {
            fnVisible = !fnVisible;
            notifyDataSetChanged();
        }
    }
    
    public final void toggleMode() {
        mode = mode == 0 ? 1 : 0;
        notifyDataSetChanged();
    }

    /**
     * Only the main list sets the count, even while the function or mode list is shown.
     */
    public final int getCount() {
        return expanded ? 1 : items.size();
    }

    public final Object getItem(int position) {
        return expanded ? createExpandKey() : items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.keyboard_key, null);
        }
        
        Button button = (Button)convertView.findViewById(R.id.btn_keyboard_key);
        
        KeyButton key = null;
        
        // A recycled cell may still hold the expand key's width, so the default is set back first.
        button.setMinWidth(0);
        button.setMaxWidth(Integer.MAX_VALUE);
        
        if (expanded) {
            button.setWidth(keyHeight * 2);
            key = createExpandKey();
        } else if (fnVisible) {
            key = (KeyButton)fnItems.get(position);
        } else if (modeItems != null && mode > 0) {
            key = (KeyButton)modeItems.get(position);
        } else {
            key = (KeyButton)items.get(position);
        }
        
        button.setTag(key);
        
        if (transparent) {
            button.setBackgroundColor(Color.TRANSPARENT);
        }
        
        // Pressed state is taken from the KeyButton each time, because a recycled view may still
        // show another key's state.
        button.setPressed(key.isActive());
        
        // Invisible rather than gone, so placeholders still take up their grid cell.
        if (key.getKey() == VirtualKey.Placeholder) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
        }
        
        button.setOnClickListener(null);

        // New handlers are attached on every call; they read the key from the tag set above, so a
        // recycled view reports its current key.
        button.setOnClickListener(new KeyClickHandler(this));
        button.setOnTouchListener(new KeyTouchHandler(this));
        
        // Unscaled, the button is 2 × keyHeight tall. Scaled with keyHeight 96 and iconScale 1.5,
        // padding is 96 − (144 − 96) = 48, giving height 144.
        int verticalPadding = keyHeight;
        
        if (scaled) {
            verticalPadding -= (int)(keyHeight * iconScale) - keyHeight;
        }
        
        button.setHeight(keyHeight + verticalPadding);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (keyHeight * fontScale));
        button.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
        
        if (key.hasIcon()) {
            button.setText("");
            
            Drawable d = context.getResources().getDrawable(key.getIcon());
            Bitmap b = ((BitmapDrawable)d).getBitmap();
            // The icon must be a BitmapDrawable, since it is cast before being scaled to a
            // keyHeight-square bitmap.
            Bitmap newB = Bitmap.createScaledBitmap(b, keyHeight, keyHeight, true);
            d = new BitmapDrawable(context.getResources(), newB);
            
            if (expanded) {
                button.setWidth(keyHeight * 2);
            }
            
            button.setGravity(Gravity.CENTER);
            button.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            button.setPadding(0, 0, 0, 0);
            
            // Shifts the icon down by half the padding so it sits vertically centred in the taller
            // button.
            d.setBounds(d.getBounds().left, verticalPadding / 2, d.getBounds().right, verticalPadding / 2 + keyHeight);
        } else {
            button.setPadding(0, 0, 0, 0);
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            button.setText(key.getLabel());
        }
        
        return convertView;
    }
    
    /**
     * Takes effect only for cells drawn after this call, since only getView applies it.
     */
    public final void makeKeysTransparent() {
        transparent = true;
    }
}
