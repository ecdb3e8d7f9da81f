/*
 * Runs the blocking RFCOMM connect for one connectDevice call on its own thread. Each attempt
 * posts a ConnectTimeoutTask on the manager's handler that closes the socket if connect() has not
 * returned within five seconds. A failure closes the socket, pauses one second and retries, up to
 * three attempts. Success hands the socket to onSocketConnected; final failure sets state 1 and
 * sends Reply 21, unless the manager's cancelled flag is set.
 */
package incendo.vectir.network.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import incendo.vectir.network.Reply;

import java.io.IOException;

final class ConnectThread extends Thread {
    final BluetoothManager manager;
    private final BluetoothDevice device;
    BluetoothSocket socket;

    /**
     * Socket creation happens on the caller's thread; if it throws, the error is swallowed and
     * socket stays null.
     */
    public ConnectThread(BluetoothManager bluetoothManager, BluetoothDevice device) {
        this.manager = bluetoothManager;
        this.device = device;
        BluetoothSocket tmp = null;
        try {
            bluetoothManager.log("createRfcommSocketToServiceRecord...");
            tmp = device.createRfcommSocketToServiceRecord(BluetoothManager.SERVICE_UUID);
            bluetoothManager.log("createRfcommSocketToServiceRecord complete...");
        } catch (Exception e) {
        }
        this.socket = tmp;
    }

    /**
     * Sets the manager-wide flag before closing, so the run loop stops and reports no failure;
     * closing the socket makes a blocking connect() throw on the connect thread.
     */
    public final void cancel() {
        this.manager.cancelled = true;
        try {
            this.socket.close();
        } catch (Exception e) {
        }
    }

    @Override
    public final void run() {
        int tries = 0;
        boolean connected = false;
        setName("ConnectThread");
        // Discovery is stopped first because an ongoing scan slows RFCOMM connections.
        this.manager.bluetoothAdapter.cancelDiscovery();
        String errorMsg = null;
        // Up to three attempts, each one closed by a timeout task after five seconds
        while (!connected) {
            // attempt numbers the try about to start. Attempt 1 reuses the constructor's
            // socket; later attempts need a fresh one because the failed socket was closed.
            int attempt = tries + 1;
            if (tries >= 3 || this.manager.cancelled) {
                break;
            } else {
                ConnectTimeoutTask timeoutTask = new ConnectTimeoutTask(this);
                try {
                    if (attempt > 1) {
                        this.manager.log("Recreating socket");
                        this.socket = this.device.createRfcommSocketToServiceRecord(BluetoothManager.SERVICE_UUID);
                    }
                    this.manager.handler.postDelayed(timeoutTask, 5000);
                    this.manager.log("mmSocket.connect()...");
                    this.socket.connect();
                    // The timeout is removed so it cannot close the now-connected socket five
                    // seconds later.
                    this.manager.handler.removeCallbacks(timeoutTask);
                    this.manager.log("mmSocket.connect() complete");
                    connected = true;
                    tries = attempt;
                } catch (Exception e) {
                    // An early failure must not leave its timeout to close the next try's socket.
                    this.manager.handler.removeCallbacks(timeoutTask);
                    try {
                        this.socket.close();
                    } catch (Exception ignored) {
                    }
                    errorMsg = e.getMessage();
                    this.manager.log("IOException = " + errorMsg);
                    try {
                        // One-second pause between attempts; an interrupted pause still counts the
                        // attempt.
                        sleep(1000);
                        tries = attempt;
                    } catch (Exception ignored) {
                        tries = attempt;
                    }
                }
            }
        }
        if (connected) {
            // connectThread is cleared under the manager's lock first, otherwise onSocketConnected
            // would cancel this thread and close the socket it is handed.
            synchronized (this.manager) {
                this.manager.connectThread = null;
            }
            this.manager.onSocketConnected(this.socket, this.device);
            return;
        }
        try {
            this.socket.close();
        } catch (Exception e) {
        }
        // A cancelled attempt ends silently; only failures not caused by cancel reach listeners,
        // with the last exception message.
        if (!this.manager.cancelled) {
            this.manager.setState(1);
            this.manager.notifyListeners(new Reply(21, "Failed to connect. Error - " + errorMsg));
        }
    }
}
