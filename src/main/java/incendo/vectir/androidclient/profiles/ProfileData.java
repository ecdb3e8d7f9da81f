/*
 * Serializable record of one item's display fields, flags, cover image and nested entries. Both
 * constructors start entries as an empty list, so it is non-null right after construction.
 */
package incendo.vectir.androidclient.profiles;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ProfileData implements Serializable
{
    public boolean visible;
    public boolean selected;
    public boolean enabled;
    public int count;
    public String title;
    public String artist;
    public String album;
    public String genre;
    public String key;
    public String path;
    public List entries;
    public int position;
    /**
     * Transient, so the bitmap is dropped on serialization; only coverData, a plain byte array, is
     * serialized with the object.
     */
    public transient Bitmap cover;
    public byte[] coverData;
    public boolean isUnlockItem;
    public boolean isPurchaseItem;
    
    public ProfileData()
    {
        entries = new ArrayList();
    }
    
    public ProfileData(String title, String artist)
    {
        this.title = title;
        this.artist = artist;
        entries = new ArrayList();        
    }
}
