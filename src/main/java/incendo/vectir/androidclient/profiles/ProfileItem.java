/*
 * Mutable data holder for how a profile is shown, with public fields and no behaviour.
 */
package incendo.vectir.androidclient.profiles;

/**
 * Defines a profile item.
 *
 */
public final class ProfileItem {
    public String title;
    public String subtitle;
    public int width;
    public boolean landscape;
    public int height;
}
