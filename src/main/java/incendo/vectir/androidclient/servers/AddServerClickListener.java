/*
 * Handles the add-server button of ServersActivity. When the default mode is -1 it opens
 * EditServerActivity straight away for a Wi-Fi server. Otherwise it shows a dialog that lets the
 * user pick Wi-Fi, Bluetooth or mobile first. Both paths start EditServerActivity with request
 * code 2, so the activity's result handling sees the same code either way.
 */
package incendo.vectir.androidclient.servers;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RadioButton;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;

final class AddServerClickListener implements View.OnClickListener {
   /**
    * The dialog listeners built here reach the activity through this field.
    */
   final ServersActivity activity;
   
   AddServerClickListener(ServersActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      if(VectirApplication.getDefaultMode() == -1) {
         Intent intent = new Intent(this.activity, EditServerActivity.class);
         intent.putExtra("serverType", "wifi");
         this.activity.startActivityForResult(intent, 2);
      } else {
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         builder.setTitle(R.string.add_server_manual);
         // Inflated with a null parent because the AlertDialog supplies the container through
         // setView.
         View dialogView = View.inflate(this.activity, R.layout.dialog_add_server, null);
         builder.setView(dialogView);
         Resources resources = this.activity.getResources();
         RadioButton wifiButton = (RadioButton) dialogView.findViewById(R.id.radio_wifi_server);
         RadioButton btButton = (RadioButton) dialogView.findViewById(R.id.radio_bt_server);
         RadioButton mobileButton = (RadioButton) dialogView.findViewById(R.id.radio_mobile_server);
         // The three radio buttons are handed over while the dialog is built, so the OK listener
         // can read the checked one when it is pressed.
         builder.setPositiveButton(resources.getString(R.string.ok), new AddServerDialogListener(this, wifiButton, btButton, mobileButton));
         builder.setNegativeButton(resources.getString(R.string.cancel), new CancelDialogListener(this));
         builder.create().show();
      }
   }
}
