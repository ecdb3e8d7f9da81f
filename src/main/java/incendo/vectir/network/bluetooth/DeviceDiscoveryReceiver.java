/*
 * Turns discovery broadcasts into callbacks on the manager's discoveryCallback, which
 * startDiscovery sets before registering this receiver. Each found device with both a name and an
 * address becomes a DeviceInfo passed to onServerFound. The finished broadcast ends the search.
 */
package incendo.vectir.network.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;

final class DeviceDiscoveryReceiver extends BroadcastReceiver {
    final BluetoothManager manager;

    DeviceDiscoveryReceiver(BluetoothManager bluetoothManager) {
        this.manager = bluetoothManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.bluetooth.device.action.FOUND".equals(action)) {
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (device != null) {
                String deviceName = device.getName();
                String address = device.getAddress();
                // A device missing its name or address is not reported; each missing value is
                // logged separately.
                if (!(deviceName == null || address == null)) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    // The address goes into model because connectDevice passes model to
                    // getRemoteDevice; the display name is kept in serialNumber.
                    deviceInfo.serialNumber = deviceName;
                    deviceInfo.model = address;
                    deviceInfo.port = ServerType.BLUETOOTH;
                    this.manager.discoveryCallback.onServerFound(deviceInfo);
                } else {
                    if (deviceName == null) {
                        this.manager.log("null device name returned");
                    }
                    if (address == null) {
                        this.manager.log("null BT address name returned");
                    }
                }
            } else {
                this.manager.log("null device returned");
            }
        } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
            // The end of a scan reaches the callback as onSearchFinished with the Bluetooth type.
            this.manager.discoveryCallback.onSearchFinished(ServerType.BLUETOOTH);
        }
    }
}
