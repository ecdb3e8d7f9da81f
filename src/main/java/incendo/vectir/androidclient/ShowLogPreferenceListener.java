package incendo.vectir.androidclient;

import android.preference.Preference;

final class ShowLogPreferenceListener implements Preference.OnPreferenceClickListener
   {
   private final ConnectivityActivity activity;
   
   ShowLogPreferenceListener(final ConnectivityActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public boolean onPreferenceClick(final Preference pref)
      {
      // Clicking only opens the network log (or its info dialog); true tells the preference the click was handled.
      activity.showNetworkLog();
      return true;
      }
   }
