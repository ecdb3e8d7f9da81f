package incendo.vectir.androidclient.servers;

import android.widget.CompoundButton;

final class EditServerSsidToggle implements CompoundButton.OnCheckedChangeListener {
    final EditServerActivity activity;

    EditServerSsidToggle(EditServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        activity.editText_password.setEnabled(isChecked);
    }
}
