/*
 * Builds the server rows for the list. Each row shows the server's serial number, an icon chosen
 * by its port type, and a default label shown only for locked servers. Rows are recycled, with a
 * ServerRowHolder kept as the view's tag holding that row's views. When showCheckboxes is set,
 * each row also shows a checkbox tied to its server's active flag, and tapping the title toggles
 * that checkbox.
 */
package incendo.vectir.androidclient.servers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import incendo.vectir.androidclient.R;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;

import java.util.List;

public final class ServerListAdapter extends ArrayAdapter {
    private Activity context;
    private int layoutId;
    /**
     * Package-private so ServerCheckListener can write the active flag of the server at its row.
     */
    List servers;
    private boolean showCheckboxes;

    public ServerListAdapter(Activity context,
                             List servers,
                             boolean showCheckboxes) {
        super(context, R.layout.server_row, servers);
        this.context = context;
        this.layoutId = R.layout.server_row;
        this.servers = servers;
        this.showCheckboxes = showCheckboxes;
    }

    @Override
    public final View getView(int position, View currentRow,
                              ViewGroup parent) {
        View rowView = currentRow;
        ServerRowHolder holder;
        // A new row is inflated only when the list has none to recycle; its holder goes into the
        // tag so later calls on that row can fetch it.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutId, null);
            holder = new ServerRowHolder(this);
            rowView.setTag(holder);
        } else {
            holder = (ServerRowHolder) rowView.getTag();
        }
        // position + 1 <= size is the same as position < size: with three servers, positions 0 to
        // 2 are filled, and any other position returns the row unchanged.
        if (servers != null && position + 1 <= servers.size()) {
            DeviceInfo server = (DeviceInfo) servers.get(position);
            holder.defaultLabel = rowView
                    .findViewById(R.id.tv_default);
            // Locked servers show the default label; it is hidden otherwise, so a recycled row
            // does not keep another server's label.
            if (!server.locked) {
                holder.defaultLabel.setVisibility(View.GONE);
            } else {
                holder.defaultLabel.setVisibility(View.VISIBLE);
            }
            holder.icon = rowView
                    .findViewById(R.id.server_lv_image);

            if (server.port == ServerType.BLUETOOTH) {
                holder.icon.setImageResource(R.drawable.server_bt);
            } else if (server.port == ServerType.WIFI) {
                holder.icon
                        .setImageResource(R.drawable.server_wifi);
            } else if (server.port == ServerType.MOBILE) {
                holder.icon
                        .setImageResource(R.drawable.server_mobile);
            }
            holder.title = rowView.findViewById(R.id.tvtitle);
            holder.title.setText(server.serialNumber);
            if (showCheckboxes) {
                // Tapping the title flips the checkbox, which in turn fires the
                // ServerCheckListener set below and updates the server's active flag.
                holder.title
                        .setOnClickListener(new CheckBoxToggleListener(this));
                CheckBox box = (CheckBox) rowView
                        .findViewById(R.id.chkbx_server);
                box.setVisibility(View.VISIBLE);
                holder.checkBox = box;
                holder.checkBox.setOnCheckedChangeListener(new ServerCheckListener(this, position));
                // Set after the new listener, so a reused row shows this server's flag and its old
                // listener does not copy it onto the server the row showed before.
                holder.checkBox.setChecked(server.active);
            }
        }
        return rowView;
    }
}
