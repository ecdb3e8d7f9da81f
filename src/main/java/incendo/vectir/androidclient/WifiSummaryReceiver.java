/*
 * Updates the connectivity screen's Wi-Fi summaries from system broadcasts. Network-state changes
 * set the IP address preference's summary directly. Radio-state changes are handed to
 * WifiStateUpdater on the UI thread. Any other action is ignored.
 */
package incendo.vectir.androidclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

final class WifiSummaryReceiver extends BroadcastReceiver
   {
   /**
    * Package-visible so WifiStateUpdater can reach the activity's preferences through this
    * receiver.
    */
   final ConnectivityActivity activity;
   
   WifiSummaryReceiver(final ConnectivityActivity activity)
      {
      super();
      this.activity = activity;
      }
   
   @Override
   public void onReceive(final Context context, final Intent intent)
      {
      final String action = intent.getAction();
      
      if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
         {
         final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
         
         // Detailed states that are not listed, such as DISCONNECTED or IDLE, leave the summary as
         // it was.
         switch (info.getDetailedState())
            {
            case AUTHENTICATING:
               activity.ipAddressPreference.setSummary(R.string.authenticating);
               break;
            case CONNECTED:
               final WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
               final WifiInfo winfo = wifi.getConnectionInfo();
               final int ip = winfo.getIpAddress();
               final String fIp = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff));
               activity.ipAddressPreference.setSummary(fIp);
               break;
            case CONNECTING:
               activity.ipAddressPreference.setSummary(R.string.connecting_to_network);
               break;
            case DISCONNECTING:
               activity.ipAddressPreference.setSummary(R.string.disconnecting);
               break;
            case OBTAINING_IPADDR:
               activity.ipAddressPreference.setSummary(R.string.obtaining_ip);
               break;
            case SCANNING:
               activity.ipAddressPreference.setSummary(R.string.scanning);
               break;
            case SUSPENDED:
               activity.ipAddressPreference.setSummary(R.string.unknown);
               break;
            default:
               break;
            }
         }
      else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
         {
         // A missing extra is treated as WIFI_STATE_UNKNOWN.
         final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
         
         // A new updater is created for each broadcast and carries that state value.
         activity.runOnUiThread(new WifiStateUpdater(this, state));
         
         }
      }
   }
