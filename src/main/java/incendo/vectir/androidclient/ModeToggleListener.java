package incendo.vectir.androidclient;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class ModeToggleListener implements Preference.OnPreferenceClickListener
   {
   private final ConnectivityActivity activity;
   
   ModeToggleListener(final ConnectivityActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public boolean onPreferenceClick(final Preference pref)
      {
      // Runs after the checkbox has toggled, so isChecked is the Bluetooth power state the user
      // just asked for.
      if (((CheckBoxPreference) activity.btPowerPreference).isChecked())
         {
         activity.enableBluetooth();
         }
      else
         {
         activity.disableBluetooth();
         }
      return true;
      }
   }
