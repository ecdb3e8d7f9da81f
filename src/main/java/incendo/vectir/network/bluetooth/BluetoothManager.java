/*
 * Bluetooth side of NetworkClient: it finds servers through a broadcast receiver, opens an RFCOMM
 * socket on a ConnectThread, then wraps the socket streams in a Connection that logs in and
 * carries each command. Results come back from the Connection through onResult and become Reply
 * objects sent to each registered ReplyListener. Log lines go the same way, as Reply type 3.
 * connectDevice keeps a two-second gap after the last disconnect by waiting on reconnectLock until
 * ReconnectTask wakes it. ConnectThread shares the connectThread, cancelled and state fields, and
 * calls onSocketConnected when its connect succeeds.
 */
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

public class BluetoothManager implements NetworkClient, ResultListener {
    /**
     * Fixed service UUID that ConnectThread uses for each RFCOMM socket it creates; the server
     * must advertise a record with the same UUID.
     */
    static final UUID SERVICE_UUID;
    /**
     * Device of the current or last connect attempt, set by connectDevice and attached to the
     * login reply built in onResult.
     */
    protected DeviceInfo deviceInfo;
    /**
     * Set by startDiscovery and read by DeviceDiscoveryReceiver for each found device and for the
     * end of the scan.
     */
    ServerListener discoveryCallback;
    /**
     * Connection parameters saved by connectDevice and handed to login once the socket is up.
     */
    private ConnectionInfo options;
    /**
     * The in-flight connect thread; ConnectThread clears it under this object's lock on success,
     * and close or a new connectDevice call cancels and clears it.
     */
    ConnectThread connectThread;
    /**
     * Set to 2 when a connect thread starts, 3 once login is sent and 1 when all attempts fail;
     * connectDevice checks for 2 to cancel an attempt still running.
     */
    private int state;
    /**
     * Null until a socket connects and again after close; each forwarding method checks it and
     * returns false while it is null.
     */
    private Connection protocolClient;
    /**
     * Monitor that connectDevice waits on and ReconnectTask notifies to end the post-disconnect
     * delay.
     */
    protected Object reconnectLock = new Object();
    /**
     * Bound to the Looper of the thread that builds this manager, since new Handler() needs one;
     * ConnectThread posts its timeout tasks here, so they run on that thread.
     */
    final Handler handler = new Handler();
    private final BroadcastReceiver receiver = new DeviceDiscoveryReceiver(this);
    /**
     * Null on hardware without Bluetooth, which is why close and cancelDiscovery check it;
     * startDiscovery fetches it again.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Raw list holding ReplyListener objects; addListener keeps it free of duplicates.
     */
    private ArrayList listeners = new ArrayList();
    /**
     * Set by ConnectThread.cancel to stop its retry loop and suppress its failure reply;
     * connectDevice clears it before a new attempt.
     */
    boolean cancelled = false;
    /**
     * True while connectDevice waits out the delay; a second call during that time returns false
     * at once.
     */
    protected boolean reconnectPending = false;
    /**
     * Starts two seconds in the past so the first connectDevice call finds the gap already elapsed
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
     * Listeners run on the caller's thread, which for connect logs and connect failures is the
     * ConnectThread.
     */
    void notifyListeners(Reply reply) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((ReplyListener) this.listeners.get(i)).onReply(reply);
        }
    }

    /**
     * Stamps the time connectDevice measures its two-second reconnect gap from; called on close
     * and for session results 2 and 3.
     */
    private void handleConnectionClosed() {
        log("OnConnectionClosed");
        this.lastDisconnectTime = System.currentTimeMillis();
    }

    /**
     * Pairs with startDiscovery on the same Activity; Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public final void unregisterReceivers(Activity activity) {
        activity.unregisterReceiver(this.receiver);
    }

    /**
     * Called by ConnectThread after connect() succeeds: builds a new Connection over the socket
     * streams, makes this manager its result listener, logs in with the device address and saved
     * options, then sets state 3.
     */
    public final synchronized void onSocketConnected(BluetoothSocket socket, BluetoothDevice device) {
        InputStream in = null;
        // Normally already null because ConnectThread clears it first; cancelling here would also
        // close the very socket just handed in.
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        OutputStream out = null;
        this.protocolClient = new Connection(0);
        try {
            out = socket.getOutputStream();
            in = socket.getInputStream();
        } catch (IOException e) {
            log("Socket error - " + e.getLocalizedMessage());
        }
        // If either stream could not be obtained the error is only logged: the Connection gets no
        // streams, no login is sent and state stays as it was.
        if (out != null && in != null) {
            this.protocolClient.setStreams(out, in);
            // Results of the login and of later requests arrive back through onResult.
            this.protocolClient.setListener(this);
            this.protocolClient.login(device.getAddress(), this.options);
            setState(3);
        }
    }

    @Override
    public final void addListener(ReplyListener listener) {
        // contains uses equals, so a listener added twice is kept once and notified once per
        // reply.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Registers the receiver for found-device and discovery-finished broadcasts, then restarts a
     * scan; servers arrive later through DeviceDiscoveryReceiver, not as a return value.
     */
    public final void startDiscovery(ServerListener callback, Activity activity) {
        this.discoveryCallback = callback;
        IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
        activity.registerReceiver(this.receiver, filter);
        filter = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        activity.registerReceiver(this.receiver, filter);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A scan already running is cancelled so the call always begins a fresh one.
        if (this.bluetoothAdapter.isDiscovering()) {
            this.bluetoothAdapter.cancelDiscovery();
        }
        this.bluetoothAdapter.startDiscovery();
    }

    /**
     * Maps each SessionResult code from the Connection to one Reply and notifies all listeners.
     * Example: code 6 becomes Reply 12 with the item list, code 5 only logs its name, and codes 2
     * and 3 also stamp the disconnect time. Any code not listed makes no reply and notifies
     * nobody.
     */
    @Override
    public final void onResult(SessionResult packet) {
        Reply reply = null;
        switch (packet.getCode()) {
            // Login result: the reply carries the connected device plus done, success, text, error
            // code, status and the server's name, features, license and platform.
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
            // Session could not be set up: stamps the disconnect time and sends the fixed failure
            // text as Reply 21, the type ConnectThread also uses for its failures.
            case 2:
                handleConnectionClosed();
                reply = new Reply(21, "Failed to connect. Check your BT connection and make sure Vectir is running on your PC.");
                break;
            // Session ended: stamps the disconnect time and passes the result's name on as Reply
            // 9.
            case 3:
                handleConnectionClosed();
                reply = new Reply(9, packet.getName());
                break;
            // Text-only result, logged as Reply 3 when a name is present and dropped otherwise.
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
    public final void close(boolean blocking) {
        handleConnectionClosed();
        if (this.protocolClient != null) {
            this.protocolClient.shutdown(blocking);
            this.protocolClient = null;
        }
        // Cancelling sets cancelled, so a running ConnectThread stops retrying and reports no
        // failure.
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.bluetoothAdapter != null) {
            this.bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public final boolean isInputBridgeAvailable() {
        return false;
    }

    /**
     * Like the other command methods below, forwards to the Connection and returns its result, or
     * false when no session exists yet or after close.
     */
    @Override
    public final boolean startDesktop(int width, int height, int delay, int[] settings) {
        if (this.protocolClient != null) {
            return this.protocolClient.startDesktop(width, height, delay, settings);
        }
        return false;
    }

    /**
     * Starts a connect attempt and returns true, or returns false when a reconnect wait is already
     * pending. Example: after a disconnect at time T, a call at T+500 ms schedules ReconnectTask
     * in 1500 ms and blocks the caller on reconnectLock; a call at T+2500 ms goes ahead at once. A
     * failed device lookup is sent as Reply 21 and returns false; connect failures come later from
     * ConnectThread.
     */
    @Override
    public final boolean connectDevice(DeviceInfo device, ConnectionInfo params) {
        boolean started = true;

        this.options = params;
        long timeSinceDisconnect = System.currentTimeMillis() - this.lastDisconnectTime;
        if (this.reconnectPending) {
            started = false;
        } else {
            if (timeSinceDisconnect < 2000) {
                // Block until two seconds have passed since the last disconnect
                this.reconnectPending = true;
                new Timer().schedule(new ReconnectTask(this), 2000 - timeSinceDisconnect);
                log("Waiting for reconnect timeout...");
                // An interrupt ends the wait early and the attempt goes ahead, while
                // reconnectPending stays true until the timer task runs.
                try {
                    synchronized (this.reconnectLock) {
                        this.reconnectLock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            this.deviceInfo = device;
            // Cleared so a cancel from an earlier attempt does not end the new thread's loop at
            // once.
            this.cancelled = false;
            BluetoothDevice remoteDevice;
            try {
                log("getRemoteDevice...");
                // device.model holds the Bluetooth address, as DeviceDiscoveryReceiver fills it
                // in; getRemoteDevice throws IllegalArgumentException for a malformed address,
                // caught below.
                remoteDevice = this.bluetoothAdapter.getRemoteDevice(device.model);
                log("getRemoteDevice complete...");
            } catch (Exception e) {
                String errorMessage = "Failed to get Bluetooth device";
                if (e.getMessage() != null) {
                    log(e.getMessage());
                    // The exception's localized text replaces the default message only when the
                    // exception has a message.
                    errorMessage = e.getLocalizedMessage();
                }
                notifyListeners(new Reply(21, errorMessage));
                return false;
            }
            // An attempt still running is cancelled first, so only one ConnectThread holds
            // connectThread at a time.
            if (this.state == 2 && this.connectThread != null) {
                this.connectThread.cancel();
                this.connectThread = null;
                // The old thread's cancel sets cancelled; cleared again so the new attempt runs.
                this.cancelled = false;
            }
            log("Starting BT connection");
            // The constructor creates the socket on this thread; run() then connects in the
            // background.
            this.connectThread = new ConnectThread(this, remoteDevice);
            this.connectThread.start();
            setState(2);
        }
        return started;
    }

    @Override
    public final boolean requestStatus(String profile) {
        if (this.protocolClient != null) {
            return this.protocolClient.requestStatus(profile);
        }
        return false;
    }

    /**
     * Key presses go as command 'w' with the key code, the string and extra fields left empty.
     */
    @Override
    public final boolean sendKey(String profile, int key) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendCommand(profile, 'w', key, null, null, -1, -1, false);
        }
        return false;
    }

    @Override
    public final boolean sendPosition(String profile, int value1, int value2, int code) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendPosition(profile, value1, value2, code);
        }
        return false;
    }

    /**
     * Mouse values travel as decimal strings with command 'u'; value1 12 and value2 -3 become "12"
     * and "-3".
     */
    @Override
    public final boolean sendMouse(String profile, int code, int value1, int value2, boolean useInputBridge) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendCommand(profile, 'u', code, String.valueOf(value1), String.valueOf(value2), -1, -1, false);
        }
        return false;
    }

    /**
     * Both runMenuItem forms send command 'p'. The short one leaves contextMenu and action at -1
     * and flag false.
     */
    @Override
    public final boolean runMenuItem(String profile, int command, String menu, String item) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendCommand(profile, 'p', command, menu, item, -1, -1, false);
        }
        return false;
    }

    @Override
    public final boolean runMenuItem(String profile, int command, String menu, String item, int contextMenu, int action, boolean flag) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendCommand(profile, 'p', command, menu, item, contextMenu, action, flag);
        }
        return false;
    }

    /**
     * Button state goes as the string "true" or "false" with command 'q' and the control id.
     */
    @Override
    public final boolean sendButton(String profile, int id, boolean pressed) {
        if (this.protocolClient != null) {
            if (pressed) {
                return this.protocolClient.sendCommand(profile, 'q', id, "true", null, -1, -1, false);
            }
            return this.protocolClient.sendCommand(profile, 'q', id, "false", null, -1, -1, false);
        }
        return false;
    }

    /**
     * Menu back uses command 'v' with code 0 and the menu name as its only string.
     */
    @Override
    public final boolean sendMenuBack(String profile, String menu) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendCommand(profile, 'v', 0, menu, null, -1, -1, false);
        }
        return false;
    }

    @Override
    public final boolean requestMenuImages(String profile, String menu, int[] indices) {
        if (this.protocolClient != null) {
            return this.protocolClient.requestMenuImages(profile, menu, indices);
        }
        return false;
    }

    @Override
    public final boolean setProfileOpen(String profile, boolean open) {
        if (this.protocolClient != null) {
            return this.protocolClient.setProfileOpen(profile, open);
        }
        return false;
    }

    @Override
    public final boolean requestDetails(String profile, boolean landscape, int width, int height) {
        if (this.protocolClient != null) {
            return this.protocolClient.requestDetails(profile, landscape, width, height);
        }
        return false;
    }

    @Override
    public final boolean requestImages(String profile, int[] ids) {
        if (this.protocolClient != null) {
            return this.protocolClient.requestImages(profile, ids);
        }
        return false;
    }

    @Override
    public final boolean requestMenuCount(String profile, String[] path) {
        if (this.protocolClient != null) {
            return this.protocolClient.requestMenuCount(profile, path);
        }
        return false;
    }

    @Override
    public final boolean sendSearch(String profile, String[] path, String query) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendSearch(profile, path, query);
        }
        return false;
    }

    @Override
    public final boolean requestMenu(String profile, String[] path, boolean recursive) {
        if (this.protocolClient != null) {
            return this.protocolClient.requestMenu(profile, path, recursive);
        }
        return false;
    }

    @Override
    public final void removeListener(ReplyListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public final boolean requestProfileList() {
        if (this.protocolClient != null) {
            return this.protocolClient.requestProfileList();
        }
        return false;
    }

    /**
     * The background is requested as image 0 of the profile.
     */
    @Override
    public final boolean requestBackground(String profile) {
        if (this.protocolClient != null) {
            return this.protocolClient.requestImage(profile, 0);
        }
        return false;
    }

    /**
     * Free text goes with command 'r' and code 0.
     */
    @Override
    public final boolean sendText(String profile, String text) {
        if (this.protocolClient != null) {
            return this.protocolClient.sendCommand(profile, 'r', 0, text, null, -1, -1, false);
        }
        return false;
    }

    @Override
    public final boolean stopDesktop() {
        if (this.protocolClient != null) {
            return this.protocolClient.stopDesktop();
        }
        return false;
    }

    @Override
    public final boolean requestProfileIcon(String profile) {
        if (this.protocolClient != null) {
            return this.protocolClient.requestProfileIcon(profile);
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
    public final boolean requestMenus(String profile) {
        if (this.protocolClient != null) {
            return this.protocolClient.requestMenus(profile);
        }
        return false;
    }

    /**
     * Stops a scan started by startDiscovery but leaves the receiver registered, so
     * unregisterReceivers is still needed.
     */
    public final void cancelDiscovery() {
        if (this.bluetoothAdapter != null) {
            this.bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public final boolean requestLayout(String profile) {
        if (this.protocolClient != null) {
            return this.protocolClient.requestLayout(profile);
        }
        return false;
    }

    /**
     * Log lines are delivered to listeners as Reply type 3 rather than written to the system log,
     * so nothing is recorded while no listener is registered.
     */
    protected final void log(String message) {
        notifyListeners(new Reply(3, message));
    }
}
