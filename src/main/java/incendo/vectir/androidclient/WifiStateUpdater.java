/*
 * Maps a Wi-Fi radio state code to summary text on the activity's Wi-Fi preference, reaching the
 * activity through the receiver that created it.
 */
package incendo.vectir.androidclient;

import android.net.wifi.WifiManager;

/**
 * Applies one Wi-Fi radio state to the activity's summaries; WifiSummaryReceiver posts it to the UI
 * thread.
 */
final class WifiStateUpdater implements Runnable
   {
   private final WifiSummaryReceiver receiver;
   /**
    * A WifiManager WIFI_STATE_* value captured when the broadcast arrived.
    */
   private final int state;
   
   WifiStateUpdater(final WifiSummaryReceiver receiver, final int state)
      {
      this.receiver = receiver;
      this.state = state;
      }
   
   @Override
   public void run()
      {
      switch (state)
         {
         case WifiManager.WIFI_STATE_DISABLED:
            // display disabled wifi status
            receiver.activity.wifiPreference.setSummary(R.string.turn_on_wifi);
            // Only the disabled state also resets the IP summary; the enabled state leaves it for
            // the network-state broadcast to fill in.
            receiver.activity.ipAddressPreference.setSummary(R.string.unknown);
            break;
         case WifiManager.WIFI_STATE_ENABLED:
            // display enabled wifi status
            receiver.activity.wifiPreference.setSummary(R.string.on);
            break;
         case WifiManager.WIFI_STATE_ENABLING:
            receiver.activity.wifiPreference.setSummary(R.string.enabling);
            break;
         case WifiManager.WIFI_STATE_DISABLING:
            receiver.activity.wifiPreference.setSummary(R.string.disabling);
            break;
         case WifiManager.WIFI_STATE_UNKNOWN:
            receiver.activity.wifiPreference.setSummary(R.string.unknown);
            break;
         // Any other value leaves both summaries unchanged.
         default:
            break;
         }
      }
   }
