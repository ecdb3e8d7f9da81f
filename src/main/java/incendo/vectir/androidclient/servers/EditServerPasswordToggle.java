/*
 * Checkbox listener that enables the server editor's password field only while the box is ticked.
 */
package incendo.vectir.androidclient.servers;

import android.widget.CompoundButton;

final class EditServerPasswordToggle implements CompoundButton.OnCheckedChangeListener {
    final EditServerActivity activity;

    EditServerPasswordToggle(EditServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        // Unticking only disables the field; any text already typed stays in it.
        activity.editText_password.setEnabled(isChecked);
    }
}
