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
        activity.setAuthEnabled(flag);
        activity.userField.setEnabled(flag);
        activity.passwordField.setEnabled(flag);
    }
}
