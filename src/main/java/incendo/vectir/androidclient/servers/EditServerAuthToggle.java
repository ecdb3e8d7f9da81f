package incendo.vectir.androidclient.servers;

import android.widget.CompoundButton;

final class EditServerAuthToggle implements CompoundButton.OnCheckedChangeListener {
    final EditServerActivity activity;

    EditServerAuthToggle(EditServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton,
                                       boolean flag) {
        activity.setWolRadiosEnabled(flag);
        activity.editText_broadcast.setEnabled(flag);
        activity.editText_wol_port.setEnabled(flag);
    }
}
