package incendo.vectir.androidclient.servers;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * On the Bluetooth box of the search dialog, with the same rule as WifiSearchCheckListener: the
 * button stays enabled while either box is ticked.
 */
final class BtSearchCheckListener implements CompoundButton.OnCheckedChangeListener {

   final ServersActivity activity;

   final Button button;
   final CheckBox checkBox;

   BtSearchCheckListener(ServersActivity activity, Button button, CheckBox checkBox) {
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
