/*
 * Holds the views of one server row and is kept as the row's tag by ServerListAdapter, which
 * refills the view fields on every getView call.
 */
package incendo.vectir.androidclient.servers;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class ServerRowHolder {
    public TextView defaultLabel;

    public TextView title;

    public CheckBox checkBox;

    final ServerListAdapter adapter;

    ImageView icon;

    public ServerRowHolder(ServerListAdapter adapter) {
        this.adapter = adapter;
    }
}
