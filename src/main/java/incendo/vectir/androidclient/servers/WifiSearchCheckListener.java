package incendo.vectir.androidclient.servers;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * On the Wi-Fi box of the search dialog: keeps the button enabled while either this box or the
 * paired checkBox (Bluetooth) is ticked.
 */
final class WifiSearchCheckListener implements CompoundButton.OnCheckedChangeListener {

   final ServersActivity activity;

   final Button button;
   final CheckBox checkBox;

   WifiSearchCheckListener(ServersActivity activity, Button button, CheckBox checkBox) {
      this.activity = activity;
      this.button = button;
      this.checkBox = checkBox;
   }

   @Override
   public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      if(isChecked) {
         this.button.setEnabled(true);
      } else if(!checkBox.isChecked()) {
         button.setEnabled(false);
      }
   }
}
