package incendo.vectir.androidclient.servers;

import android.widget.CompoundButton;

final class EditServerSsidToggle implements CompoundButton.OnCheckedChangeListener {
    final EditServerActivity activity;

    EditServerSsidToggle(EditServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton,
                                       boolean flag) {
        activity.editText_password.setEnabled(flag);
    }
}
