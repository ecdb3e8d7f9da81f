/*
 * Turns the radio choice of the add-server dialog into a serverType extra. It then opens
 * EditServerActivity with request code 2, the same code the direct Wi-Fi path uses.
 */
package incendo.vectir.androidclient.servers;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;

final class AddServerDialogListener implements DialogInterface.OnClickListener {
   AddServerDialogListener(AddServerClickListener addServerClickListener, RadioButton wifi, RadioButton bluetooth, RadioButton mobile) {
      this.parent = addServerClickListener;
      this.wifiButton = wifi;
      this.btButton = bluetooth;
      this.mobileButton = mobile;
   }

   final AddServerClickListener parent;
   
   final RadioButton wifiButton;
   final RadioButton btButton;
   final RadioButton mobileButton;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.parent.activity, EditServerActivity.class);
      // Checked in the order Wi-Fi, Bluetooth, mobile, so the first ticked button wins. If none is
      // ticked, the intent carries no serverType extra at all.
      if(this.wifiButton.isChecked()) {
         intent.putExtra("serverType", "wifi");
      } else if(this.btButton.isChecked()) {
         intent.putExtra("serverType", "bt");
      } else if(this.mobileButton.isChecked()) {
         intent.putExtra("serverType", "mobile");
      }

      this.parent.activity.startActivityForResult(intent, 2);
   }
}
