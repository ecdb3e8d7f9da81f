/*
 * Confirms the search-options dialog by starting ServerSearchActivity with request code 1. The
 * Wi-Fi and Bluetooth checkbox states go along as the searchWiFi and searchBt booleans.
 */
package incendo.vectir.androidclient.servers;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

final class SearchOptionsDialogListener implements DialogInterface.OnClickListener {
   SearchOptionsDialogListener(ServersActivity activity, CheckBox wifi, CheckBox bluetooth) {
      this.activity = activity;
      this.wifiBox = wifi;
      this.btBox = bluetooth;
   }

   final ServersActivity activity;
   
   final CheckBox wifiBox;
   final CheckBox btBox;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.activity, ServerSearchActivity.class);
      // Both extras are always put, so an unticked box arrives as an explicit false rather than a
      // missing key.
      intent.putExtra("searchWiFi", this.wifiBox.isChecked());
      intent.putExtra("searchBt", this.btBox.isChecked());
      this.activity.startActivityForResult(intent, 1);
   }
}
