/*
 * Turns the Bluetooth radio on or off to match a checkbox preference on the connectivity screen.
 */
package incendo.vectir.androidclient;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class BluetoothToggleListener implements Preference.OnPreferenceClickListener
   {
   private final ConnectivityActivity activity;
   
   BluetoothToggleListener(final ConnectivityActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public boolean onPreferenceClick(final Preference pref)
      {
      // Reads the activity's own preference field, not pref, and the cast requires it to be a
      // CheckBoxPreference; checked means switch on.
      if (((CheckBoxPreference) activity.btPowerPreference).isChecked())
         {
         activity.enableBluetooth();
         }
      else
         {
         activity.disableBluetooth();
         }
      // True marks the click as handled.
      return true;
      }
   }
