/*
 * Timer task that ends connectDevice's reconnect wait: it wakes the thread waiting on
 * reconnectLock and clears reconnectPending so later connects are accepted.
 */
package incendo.vectir.network.bluetooth;

import java.util.TimerTask;

final class ReconnectTask extends TimerTask {
    final BluetoothManager manager;

    ReconnectTask(BluetoothManager bluetoothManager) {
        this.manager = bluetoothManager;
    }

    @Override
    public final void run() {
        synchronized (this.manager.reconnectLock) {
            this.manager.reconnectLock.notify();
            this.manager.reconnectPending = false;
        }
    }
}
