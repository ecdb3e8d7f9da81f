/*
 * Draws a horizontal rule: a vertical LinearLayout holding one child view filled with the given
 * color. The child spans the parent's width, with its height set by the width argument. It has the
 * given top and bottom margins and a fixed 5 pixel margin on each side.
 */
package incendo.vectir.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public final class SeparatorView extends LinearLayout {
    
    public SeparatorView(Context context, int color, int width, int marginTop, int marginBottom) {
        super(context, null, android.R.attr.textViewStyle);
        setOrientation(VERTICAL);
        
        View view = new View(context);
        view.setBackgroundColor(color);

        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, width);
        viewParams.topMargin = marginTop;
        viewParams.bottomMargin = marginBottom;
        viewParams.leftMargin = 5;
        viewParams.rightMargin = 5;

        addView(view, viewParams);
    }
}
