/*
 * Enables the edit screen's port field while the watched checkbox is checked and disables it when
 * unchecked, so a port can only be typed with the box ticked.
 */
package incendo.vectir.androidclient.servers;

import android.widget.CompoundButton;

final class EditServerPortToggle implements CompoundButton.OnCheckedChangeListener {
    final EditServerActivity activity;

    EditServerPortToggle(EditServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        activity.editText_port.setEnabled(isChecked);
    }
}
