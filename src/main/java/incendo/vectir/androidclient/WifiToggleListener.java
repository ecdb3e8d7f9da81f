/*
 * Turns Wi-Fi on or off to match the Wi-Fi checkbox preference on the connectivity screen.
 */
package incendo.vectir.androidclient;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class WifiToggleListener implements Preference.OnPreferenceClickListener
   {
   private final ConnectivityActivity activity;
   
   WifiToggleListener(final ConnectivityActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public boolean onPreferenceClick(final Preference pref)
      {
      // Reads the activity's own preference field, not pref, and the cast requires it to be a
      // CheckBoxPreference; checked means switch on.
      if (((CheckBoxPreference) activity.wifiPreference).isChecked())
         {
         activity.enableWifi();
         }
      else
         {
         activity.disableWifi();
         }
      // True marks the click as handled.
      return true;
      }
   }
