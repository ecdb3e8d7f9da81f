package incendo.vectir.androidclient.profiles.controls;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ProfileMenu through its package constructor. newArray returns a null-filled array.
 */
final class ProfileMenuCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel in) {
      return new ProfileMenu(in, (byte)0);
   }

   @Override
   public final Object[] newArray(int size) {
      return new ProfileMenu[size];
   }
}
