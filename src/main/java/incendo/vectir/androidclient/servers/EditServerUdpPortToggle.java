/*
 * Checkbox listener that enables the server editor's UDP port field only while the box is ticked.
 */
package incendo.vectir.androidclient.servers;

import android.widget.CompoundButton;

final class EditServerUdpPortToggle implements CompoundButton.OnCheckedChangeListener {
    final EditServerActivity activity;

    EditServerUdpPortToggle(EditServerActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs only when the checked state changes, not when the listener is attached.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        activity.editText_udp_port.setEnabled(isChecked);
    }
}
