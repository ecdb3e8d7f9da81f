package incendo.vectir.ui;

import android.graphics.Bitmap;

/**
 * One entry of a PopupMenu: text, optional icon and the three numbers handed back to
 * MenuListener.onItemClick(groupId, itemId, position) when it is tapped.
 */
public final class ActionItem {
    private int groupId = -1;
    private String text;
    private int itemId = -1;
    private int position = -1;
    private Bitmap icon;

    public ActionItem(String text) {
        this.text = text;
    }

    public ActionItem(int groupId, String text, int itemId, int position, Bitmap icon) {
        this.groupId = groupId;
        this.text = text;
        this.itemId = itemId;
        this.position = position;
        this.icon = icon;
    }

    public final Bitmap getIcon() {
        return icon;
    }

    public final String getText() {
        return text;
    }

    public final int getGroupId() {
        return groupId;
    }

    public final int getItemId() {
        return itemId;
    }

    public final int getPosition() {
        return position;
    }
}
