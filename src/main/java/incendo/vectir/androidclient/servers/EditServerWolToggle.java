/*
 * Checkbox listener that switches the Wol radio buttons, the broadcast field and the Wol port
 * field on or off together with the box.
 */
package incendo.vectir.androidclient.servers;

import android.widget.CompoundButton;

final class EditServerWolToggle implements CompoundButton.OnCheckedChangeListener {
    final EditServerActivity activity;

    EditServerWolToggle(EditServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        // All three controls take the same state, so none stays editable once the box is cleared.
        activity.setWolRadiosEnabled(isChecked);
        activity.editText_broadcast.setEnabled(isChecked);
        activity.editText_wol_port.setEnabled(isChecked);
    }
}
