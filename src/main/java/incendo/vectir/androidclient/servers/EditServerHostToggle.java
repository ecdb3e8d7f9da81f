package incendo.vectir.androidclient.servers;

import android.widget.CompoundButton;

final class EditServerHostToggle implements CompoundButton.OnCheckedChangeListener {
    final EditServerActivity activity;

    EditServerHostToggle(EditServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        activity.editText_udp_port.setEnabled(isChecked);
    }
}
