/*
 * Describes how one on-screen key is drawn and flagged: the VirtualKey it sends, either a text
 * label or up to two drawable icon ids, and active and special flags. The constructor chosen
 * decides icon versus label. setIconIndex then selects which stored icon getIcon returns.
 */
package incendo.vectir.ui;

import incendo.vectir.androidclient.R;

public final class KeyButton {
    private VirtualKey key;
    private String label;
    /**
     * Slot 0 holds the default icon. Only the single-argument constructor fills slot 1, so other
     * buttons read 0 there.
     */
    private int[] iconIds = new int[2];

    private int iconIndex = 0;
    private boolean active;
    private boolean hasIcon;
    private boolean special;

    private int state = 1;

    public KeyButton(VirtualKey aKey) {
        key = aKey;
        iconIds[0] = R.drawable.arrows_black_96;
        iconIds[1] = R.drawable.keyboard_black_96;
        hasIcon = true;
        special = false;
    }

    /**
     * The value of aSpecial is ignored. Passing any byte only selects this overload and marks the
     * button special.
     */
    public KeyButton(VirtualKey aKey, byte aSpecial) {
        key = aKey;
        iconIds[0] = R.drawable.windows_black_96;
        hasIcon = true;
        special = true;
    }

    public KeyButton(VirtualKey aKey, int aIconId) {
        key = aKey;
        iconIds[0] = aIconId;
        hasIcon = true;
        special = false;
    }

    public KeyButton(VirtualKey aKey, String aLabel) {
        key = aKey;
        label = aLabel;
        hasIcon = false;
        special = false;
    }

    public KeyButton(VirtualKey aKey, String aLabel, byte aSpecial) {
        key = aKey;
        label = aLabel;
        hasIcon = false;
        special = true;
    }

    public final void setIconIndex(int aIconIndex) {
        iconIndex = aIconIndex;
    }

    public final void setActive(boolean aActive) {
        active = aActive;
    }

    public final boolean hasIcon() {
        return hasIcon;
    }

    public final boolean isSpecial() {
        return special;
    }

    public final VirtualKey getKey() {
        return key;
    }

    public final boolean isActive() {
        return active;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * Only indexes 0 and 1 are valid. Any other index set through setIconIndex throws
     * ArrayIndexOutOfBoundsException here.
     */
    public final int getIcon() {
        return iconIds[iconIndex];
    }

    public final void markDone() {
        state = 3;
    }
}
