package incendo.vectir.network.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;

import incendo.vectir.network.Connection;
import incendo.vectir.network.ConnectionInfo;
import incendo.vectir.network.SessionResult;
import incendo.vectir.network.NetworkClient;
import incendo.vectir.network.Reply;
import incendo.vectir.network.ReplyListener;
import incendo.vectir.network.ResultListener;
import incendo.vectir.network.ServerListener;
import incendo.vectir.network.model.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.UUID;

/**
 * Bluetooth implementation of NetworkClient. It discovers devices and opens an RFCOMM socket on a
 * ConnectThread. It then hands the socket streams to a Connection and turns that Connection's
 * packets into Reply objects for every registered listener.
 */
public class BluetoothManager implements NetworkClient, ResultListener {
    /**
     * The service record UUID that the RFCOMM socket is created against. The PC side must
     * advertise the same UUID, or the socket cannot connect.
     */
    static final UUID SERVICE_UUID;
    protected DeviceInfo deviceInfo;
    ServerListener discoveryCallback;
    private ConnectionInfo options;
    ConnectThread connectThread;
    private int state;
    private Connection protocolClient;
    protected Object reconnectLock = new Object();
    final Handler handler = new Handler();
    private final BroadcastReceiver receiver = new DeviceDiscoveryReceiver(this);
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private ArrayList listeners = new ArrayList();
    boolean cancelled = false;
    protected boolean reconnectPending = false;
    /**
     * Starts two seconds in the past, so the first connect() finds the 2000 ms gap already elapsed
     * and does not wait.
     */
    protected long lastDisconnectTime = System.currentTimeMillis() - 2000L;

    static {
        SERVICE_UUID = UUID.fromString("BE4486AF-70E0-4e21-A66E-7E3EE2BBB12E");
    }

    synchronized void setState(int newState) {
        this.state = newState;
    }

    /**
     * Walks the list by index and calls listeners on the calling thread, which may be
     * ConnectThread rather than the UI thread.
     */
    void notifyListeners(Reply reply) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((ReplyListener) this.listeners.get(i)).onReply(reply);
        }
    }

    /**
     * Stamps the disconnect time that connect() uses to hold off a new attempt for 2000 ms.
     */
    private void handleConnectionClosed() {
        log("OnConnectionClosed");
        this.lastDisconnectTime = System.currentTimeMillis();
    }

    public final void unregisterReceivers(Activity activity) {
        activity.unregisterReceiver(this.receiver);
    }

    /**
     * Called by ConnectThread once its socket connects. That thread clears connectThread under
     * this lock first, so the cancel below only hits a thread stored after that point.
     */
    public final synchronized void onSocketConnected(BluetoothSocket socket, BluetoothDevice device) {
        InputStream in = null;
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        OutputStream out = null;
        // The new Connection replaces protocolClient before the streams are checked.
        this.protocolClient = new Connection(0);
        try {
            out = socket.getOutputStream();
            in = socket.getInputStream();
        } catch (IOException e) {
            log("Socket error - " + e.getLocalizedMessage());
        }
        // Only when both streams are available is the Connection wired up and the state moved to
        // 3. After an IOException the state is left as it was.
        if (out != null && in != null) {
            this.protocolClient.setStreams(out, in);
            // This manager is handed to the Connection before connect() is called on it.
            this.protocolClient.setListener(this);
            this.protocolClient.login(device.getAddress(), this.options);
            setState(3);
        }
    }

    @Override
    public final void addListener(ReplyListener listener) {
        // Duplicate adds are ignored, so each listener gets a reply once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * The same receiver is registered for both FOUND and DISCOVERY_FINISHED, and the pair must be
     * balanced by unregisterReceivers. discoveryCallback is set first because the receiver
     * dereferences it.
     */
    public final void startDiscovery(ServerListener callback, Activity activity) {
        this.discoveryCallback = callback;
        IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
        activity.registerReceiver(this.receiver, filter);
        filter = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        activity.registerReceiver(this.receiver, filter);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A scan already running is cancelled, so startDiscovery begins a fresh one.
        if (this.bluetoothAdapter.isDiscovering()) {
            this.bluetoothAdapter.cancelDiscovery();
        }
        this.bluetoothAdapter.startDiscovery();
    }

    /**
     * Maps Connection packet codes to Reply types. Code 5 only logs its name, and any code not
     * listed produces no reply.
     */
    @Override
    public final void onResult(SessionResult packet) {
        Reply reply = null;
        switch (packet.getCode()) {
            case 1:
                reply = new Reply(8);
                reply.setDevice(deviceInfo);
                reply.setDone(packet.isDone());
                reply.setSuccess(packet.isSuccess());
                reply.setText(packet.getText());
                reply.setErrorCode(packet.getErrorCode());
                reply.setStatus(packet.getStatus());
                reply.setServerInfo(packet.getServerName(), packet.getServerFeatures(), packet.getLicenseInfo(), packet.getServerPlatform());
                break;
            // Codes 2 and 3 mean the link has ended, so they stamp lastDisconnectTime before
            // replying, which delays the next connect().
            case 2:
                handleConnectionClosed();
                reply = new Reply(21, "Failed to connect. Check your BT connection and make sure Vectir is running on your PC.");
                break;
            case 3:
                handleConnectionClosed();
                reply = new Reply(9, packet.getName());
                break;
            case 5:
                if (packet.getName() != null) {
                    log(packet.getName());
                    break;
                }
                break;
            case 6:
                reply = new Reply(12);
                reply.setItems(packet.getItems());
                break;
            case 7:
                reply = new Reply(13);
                reply.setImage(packet.getImage());
                break;
            case 8:
                reply = new Reply(14);
                reply.setChars(packet.getChars());
                break;
            case 9:
                reply = new Reply(15);
                reply.setImage(packet.getImage());
                reply.setCount(packet.getCount());
                reply.setBytes(packet.getBytes());
                break;
            case 10:
                reply = new Reply(16);
                reply.setChars(packet.getChars());
                break;
            case 11:
                reply = new Reply(17);
                reply.setChars(packet.getChars());
                break;
            case 12:
                reply = new Reply(18);
                reply.setChars(packet.getChars());
                break;
            case 13:
                reply = new Reply(19);
                reply.setChars(packet.getChars());
                break;
            case 14:
                reply = new Reply(20);
                break;
            case 15:
                reply = new Reply(23);
                reply.setChars(packet.getChars());
                break;
            case 16:
                reply = new Reply(24);
                reply.setBytes(packet.getBytes());
                break;
            case 17:
                reply = new Reply(26);
                reply.setChars(packet.getChars());
                break;
            case 18:
                reply = new Reply(28);
                reply.setChars(packet.getChars());
                break;
        }
        if (reply != null) {
            notifyListeners(reply);
        }
    }

    /**
     * Tears down the whole session: stamps the disconnect time, disconnects and drops the
     * Connection (passing the flag to shutdown), cancels any pending socket connect and stops
     * discovery.
     */
    @Override
    public final void setDebug(boolean set) {
        handleConnectionClosed();
        if (this.protocolClient != null) {
            this.protocolClient.shutdown(set);
            this.protocolClient = null;
        }
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.bluetoothAdapter != null) {
            this.bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final boolean sendPacket(int code, int offset, int len, int[] data) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendPacket(code, offset, len, data);
        }
        return false;
    }

    /**
     * The return value only says whether an attempt was started; the outcome arrives later through
     * listeners. Called within 2 s of a disconnect, it blocks the caller. Example: a disconnect
     * 500 ms ago means a wait of 2000 - 500 = 1500 ms.
     */
    @Override
    public final boolean connectDevice(DeviceInfo device, ConnectionInfo params) {
        boolean z2 = true;

        // options is stored even when this call is refused below.
        this.options = params;
        long timeSinceDisconnect = System.currentTimeMillis() - this.lastDisconnectTime;
        // While one caller is already waiting out the delay, a second call returns false at once
        // and changes nothing else.
        if (this.reconnectPending) {
            z2 = false;
        } else {
            if (timeSinceDisconnect < 2000) {
                // Block until two seconds have passed since the last disconnect
                this.reconnectPending = true;
                new Timer().schedule(new ReconnectTask(this), 2000 - timeSinceDisconnect);
                log("Waiting for reconnect timeout...");
                // An interrupt ends the wait early, and the connect then goes ahead.
                try {
                    synchronized (this.reconnectLock) {
                        this.reconnectLock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            this.deviceInfo = device;
            this.cancelled = false;
            BluetoothDevice remoteDevice;
            try {
                log("getRemoteDevice...");
                // device.model holds the Bluetooth address that DeviceDiscoveryReceiver filled in.
                // A lookup failure is reported as Reply 21 and returns false.
                remoteDevice = this.bluetoothAdapter.getRemoteDevice(device.model);
                log("getRemoteDevice complete...");
            } catch (Exception e2) {
                String errorMessage = "Failed to get Bluetooth device";
                if (e2.getMessage() != null) {
                    log(e2.getMessage());
                    errorMessage = e2.getLocalizedMessage();
                }
                notifyListeners(new Reply(21, errorMessage));
                return false;
            }
            if (this.state == 2 && this.connectThread != null) {
                this.connectThread.cancel();
                this.connectThread = null;
                // The old thread's cancel sets cancelled; cleared again so the new attempt runs.
                this.cancelled = false;
            }
            log("Starting BT connection");
            this.connectThread = new ConnectThread(this, remoteDevice);
            this.connectThread.start();
            // State 2 means an attempt is in progress. ConnectThread sets 1 on failure, and
            // onSocketConnected sets 3 on success.
            setState(2);
        }
        return z2;
    }

    @Override
    public final boolean sendMessage(String message) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendMessage(message);
        }
        return false;
    }

    @Override
    public final boolean connect(String dest, int port) {
        if (this.protocolClient != null) {
            // The char selects the remote command. Unused argument slots are sent as null, -1 and
            // false.
            return this.protocolClient.sendCommand(dest, 'w', port, null, null, -1, -1, false);
        }
        return false;
    }

    @Override
    public final boolean connectWithBuffer(String dest, int port, int width, int depth) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendBuffer(dest, port, width, depth);
        }
        return false;
    }

    @Override
    public final boolean connectSecure(String dest, int port, int format, int bits, boolean scroll) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendCommand(dest, 'u', port, String.valueOf(format), String.valueOf(bits), -1, -1, false);
        }
        return false;
    }

    /**
     * authenticate and connectWithProxy both send command 'p'. authenticate leaves port and
     * protocol at -1 and ssl false.
     */
    @Override
    public final boolean authenticate(String destName, int options, String name, String pwd) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendCommand(destName, 'p', options, name, pwd, -1, -1, false);
        }
        return false;
    }

    @Override
    public final boolean connectWithProxy(String destName, int flags, String name, String pwd, int port, int protocol, boolean ssl) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendCommand(destName, 'p', flags, name, pwd, port, protocol, ssl);
        }
        return false;
    }

    @Override
    public final boolean connectWithFlag(String destName, int flags, boolean mask) {
        if (this.protocolClient != null) {
            // The flag goes out as the text "true" or "false".
            if (mask) {
                return this.protocolClient.sendCommand(destName, 'q', flags, "true", null, -1, -1, false);
            }
            return this.protocolClient.sendCommand(destName, 'q', flags, "false", null, -1, -1, false);
        }
        return false;
    }

    @Override
    public final boolean sendCommand(String name, String destination) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendCommand(name, 'v', 0, destination, null, -1, -1, false);
        }
        return false;
    }

    @Override
    public final boolean sendQuery(String comment, String variable, int[] indexes) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendQuery(comment, variable, indexes);
        }
        return false;
    }

    @Override
    public final boolean setOption(String option, boolean capitals) {
        if (this.protocolClient != null) {
            return this.protocolClient.setOption(option, capitals);
        }
        return false;
    }

    @Override
    public final boolean setOptionRange(String comment, boolean variable, int indexes, int code) {
        if (this.protocolClient != null) {
            return this.protocolClient.setOptionRange(comment, variable, indexes, code);
        }
        return false;
    }

    @Override
    public final boolean requestValues(String comment, int[] values) {
        if (this.protocolClient != null) {
            return this.protocolClient.requestValues(comment, values);
        }
        return false;
    }

    @Override
    public final boolean sendList(String key, String[] values) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendList(key, values);
        }
        return false;
    }

    @Override
    public final boolean sendListTo(String comment, String[] indexes, String destination) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendListTo(comment, indexes, destination);
        }
        return false;
    }

    @Override
    public final boolean sendListFlagged(String comment, String[] indexes, boolean variable) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendListFlagged(comment, indexes, variable);
        }
        return false;
    }

    @Override
    public final void removeListener(ReplyListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public final boolean isReady() {
        if (this.protocolClient != null) {
            return this.protocolClient.isReady();
        }
        return false;
    }

    @Override
    public final boolean sendRaw(String code) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendRaw(code, 0);
        }
        return false;
    }

    @Override
    public final boolean sendPair(String type, String variable) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendCommand(type, 'r', 0, variable, null, -1, -1, false);
        }
        return false;
    }

    @Override
    public final boolean disconnect() {
        if (this.protocolClient != null) {
            return this.protocolClient.disconnect();
        }
        return false;
    }

    @Override
    public final boolean deleteFile(String filePath) {
        if (this.protocolClient != null) {
            return this.protocolClient.deleteFile(filePath);
        }
        return false;
    }

    @Override
    public final boolean isRunning() {
        if (this.protocolClient != null) {
            return this.protocolClient.isRunning();
        }
        return false;
    }

    @Override
    public final boolean deleteItem(String id) {
        if (this.protocolClient != null) {
            return this.protocolClient.deleteItem(id);
        }
        return false;
    }

    public final void cancelDiscovery() {
        if (this.bluetoothAdapter != null) {
            this.bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public final boolean hasItem(String id) {
        if (this.protocolClient != null) {
            return this.protocolClient.hasItem(id);
        }
        return false;
    }

    /**
     * Log lines are not written anywhere locally. They reach listeners as Reply type 3, so they
     * are lost while no listener is registered.
     */
    protected final void log(String message) {
        notifyListeners(new Reply(3, message));
    }
}
