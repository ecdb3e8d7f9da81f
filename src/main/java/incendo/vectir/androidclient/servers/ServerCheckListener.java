package incendo.vectir.androidclient.servers;

import android.widget.CompoundButton;

import incendo.vectir.network.model.DeviceInfo;

final class ServerCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ServerListAdapter adapter;

    private final int position;

    ServerCheckListener(ServerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Called when one of the checkboxes is changed. Stores the checked state
     * on the server at this row's position.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((DeviceInfo) adapter.servers.get(position)).active = isChecked;
    }
}
