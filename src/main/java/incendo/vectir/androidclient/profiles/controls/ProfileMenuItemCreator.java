/*
 * Rebuilds ProfileMenuItem objects from a Parcel for Android's Parcelable mechanism, and creates
 * ProfileMenuItem arrays of the requested size.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.os.Parcel;
import android.os.Parcelable;

// Creates ProfileMenuItem instances from a Parcel.
final class ProfileMenuItemCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return new ProfileMenuItem(source, (byte) 0);
    }

    @Override
    public Object[] newArray(int size) {
        // The runtime array type is ProfileMenuItem[], though the method declares Object[].
        return new ProfileMenuItem[size];
    }
}
