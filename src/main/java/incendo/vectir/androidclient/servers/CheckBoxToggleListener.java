/*
 * Flips the server checkbox in the clicked view's parent row when the row's title is tapped, so
 * the clicked view must sit directly inside the row that holds chkbx_server.
 */
package incendo.vectir.androidclient.servers;

import android.view.View;
import android.widget.CheckBox;

import incendo.vectir.androidclient.R;

final class CheckBoxToggleListener implements View.OnClickListener {
    final ServerListAdapter adapter;

    CheckBoxToggleListener(ServerListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        CheckBox checkBox = (CheckBox) ((View) view.getParent())
                .findViewById(R.id.chkbx_server);
        checkBox.setChecked(!checkBox.isChecked());
    }
}
