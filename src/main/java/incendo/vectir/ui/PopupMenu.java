/*
 * Builds and shows a vertical popup menu inside an inflated LinearLayout. addHeader and addItem
 * each inflate a row, style it and insert it with separator views, and show sizes, places and
 * opens the PopupWindow. Headers go to the top with a thick separator below them. Items are
 * appended in call order with thin separators between them. Text color, size and background are
 * copied into each row as it is built, so they must be set before the rows they should affect.
 * Item clicks and dismissal reach the MenuListener given to setListener.
 */
package incendo.vectir.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import incendo.vectir.androidclient.R;

import java.util.Iterator;
import java.util.LinkedList;

@SuppressWarnings("unchecked")
public final class PopupMenu {

    PopupWindow popupWindow;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout contentView;
    /**
     * Holds the image view of every row, header or item, so show can hide all of them when no item
     * carried an icon.
     */
    private LinkedList iconViews;

    MenuListener listener;
    private int textColor = Color.WHITE;
    /**
     * Overwritten in the constructor from a dimension resource and applied to each row's text as
     * raw pixels.
     */
    private int textSize = 12;
    private int backgroundColor = Color.BLACK;

    /**
     * itemCount counts item rows to decide separators. imageCount counts item rows that have an
     * icon. Headers are excluded from both.
     */
    private int itemCount;
    private int imageCount;

    public PopupMenu(Context aContext) {
        context = aContext;
        popupWindow = new PopupWindow(context);
        popupWindow.setOnDismissListener(new MenuDismissListener(this));

        inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = (LinearLayout) inflater.inflate(R.layout.popup_menu_view, null);

        iconViews = new LinkedList();

        Resources resources = context.getResources();
        textSize = (int) resources.getDimension(R.dimen.popup_item_text_size);
    }

    /**
     * Inflates one row and either inserts it at the top as a header or appends it as an item. A
     * header without an icon hides its image view at once. An item without an icon keeps its view
     * until show decides.
     */
    private void addItemView(ActionItem aItem, boolean aIsHeader) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.popup_menu_item, null);
        ImageView menuImage = (ImageView) layout.findViewById(R.id.menu_image);
        iconViews.add(menuImage);
        TextView itemText = (TextView) layout.findViewById(R.id.item_text);

        if (aItem.getIcon() != null) {
            // Limits the image view to the bitmap's own pixel size.
            menuImage.setMaxHeight(aItem.getIcon().getHeight());
            menuImage.setMaxWidth(aItem.getIcon().getWidth());
            menuImage.setImageBitmap(aItem.getIcon());

            if (!aIsHeader) {
                imageCount++;
            }
        }
        else if (aIsHeader) {
            menuImage.setVisibility(View.GONE);
        }

        itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);

        itemText.setText(aItem.getText());
        itemText.setTextColor(textColor);
        itemText.setBackgroundColor(backgroundColor);

        Resources resources = context.getResources();
        int verticalMargin = (int) resources.getDimension(R.dimen.popup_item_vertical_margin);
        View separator;
        if (aIsHeader) {
            // A header goes to index 0 and its separator to index 1, so each later header pushes
            // earlier ones down. For example, header A then header B gives B, separator, A,
            // separator.
            contentView.addView(layout, 0);
            separator = new SeparatorView(context, -13388315, 3, verticalMargin, verticalMargin);
            contentView.addView(separator, 1);
        }
        else {
            // The post-increment tests the old count, so the first item gets no separator and each
            // later item gets a thin one before it. Three items give item, separator, item,
            // separator, item.
            if (itemCount++ > 0) {
                separator = new SeparatorView(context, -12105913, 1, verticalMargin, verticalMargin);
                contentView.addView(separator);
            }
        }

        // Headers get no click listener, so only items report clicks.
        if (!aIsHeader) {
            contentView.addView(layout);
            itemText.setOnClickListener(new MenuItemClickListener(this, aItem));
        }
    }

    public final void setTextSize(int aTextSize) {
        textSize = aTextSize;
    }

    /**
     * Call after the rows are added, with an anchor attached to a window, since it reads the
     * anchor's screen position and visible display frame.
     */
    public final void show(View anchor) {
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);

        // If no item had an icon, every image view is hidden, a header's icon included.
        if (imageCount == 0) {
            Iterator iconViewIterator = iconViews.iterator();
            while (iconViewIterator.hasNext()) {
                ImageView currentView = (ImageView) iconViewIterator.next();
                currentView.setVisibility(View.GONE);
            }
        }

        int[] screenPos = new int[2];
        anchor.getLocationOnScreen(screenPos);

        // Measuring first provides the content width and height used for the placement below.
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // center the popup horizontally relative to the anchor
        int windowX = screenPos[0] + anchor.getWidth() / 2 - contentView.getMeasuredWidth() / 2;
        // center the popup vertically within the visible display frame
        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        // For example, an anchor at x 50, 400 px wide, and a popup 200 px wide give windowX 150. A
        // frame 1000 px high and a popup 300 px high give windowY 350.
        int windowY = displayFrame.height() / 2 - contentView.getMeasuredHeight() / 2;

        // With NO_GRAVITY, windowX and windowY are offsets from the top-left corner.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, windowX, windowY);
    }

    public final void setListener(MenuListener aListener) {
        listener = aListener;
    }

    public final void addItem(ActionItem anActionItem) {
        addItemView(anActionItem, false);
    }

    public final void addHeader(String aHeaderText) {
        addItemView(new ActionItem(aHeaderText), true);
    }

    public final void addHeaderWithIcon(String aHeaderText, Bitmap aIcon) {
        addItemView(new ActionItem(-1, aHeaderText, -1, -1, aIcon), true);
    }

    /**
     * Returns false rather than throwing when popupWindow is null.
     */
    public final boolean isShowing() {
        if (popupWindow == null) {
            return false;
        } else {
            return popupWindow.isShowing();
        }
    }

    /**
     * Affects only rows added afterwards, because each row's TextView receives the color when it
     * is built.
     */
    public final void resetTextColor() {
        textColor = Color.WHITE;
    }

    /**
     * Colors the container now. Rows added afterwards get the same color behind their text, and
     * existing rows keep their old color.
     */
    public final void setDarkBackground() {
        backgroundColor = -14540254;
        contentView.setBackgroundColor(backgroundColor);
    }

}
