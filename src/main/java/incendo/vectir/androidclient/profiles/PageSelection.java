/*
 * Mutable holder pairing a current index with an array of indices.
 */
package incendo.vectir.androidclient.profiles;

public final class PageSelection
{
    public int index;
    public int[] indices;
}
