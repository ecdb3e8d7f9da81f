/*
 * Base for activities that hold a network connection to a server over Bluetooth or WiFi and react
 * to its replies. connectToServer records the target, enables Bluetooth or waits for WiFi when
 * needed, picks the matching client through setNetworkType, shows a progress dialog and starts
 * ConnectTask. onReply posts each reply through mainHandler, and handleReply updates application
 * state, reconnects after a lost connection or shows errors. The lifecycle methods share flags
 * such as reconnecting, inBackground, backgroundTimestamp, ignoreNextPause and forceDisconnect:
 * onPause either drops the connection or keeps it and records when the activity went to the
 * background, and onResume reattaches and reconnects a stopped client. Subclasses supply the three
 * abstract disconnect callbacks.
 */
package incendo.vectir.androidclient;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import incendo.utility.DeviceUtils;
import incendo.utility.ScreenReceiver;
import incendo.utility.ScreenStateListener;
import incendo.vectir.network.Version;
import incendo.vectir.network.ConnectionInfo;
import incendo.vectir.network.NetworkClient;
import incendo.vectir.network.Reply;
import incendo.vectir.network.ReplyListener;
import incendo.vectir.network.bluetooth.BluetoothManager;
import incendo.vectir.network.discovery.WifiConnection;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.androidclient.profiles.ProfileActivity;
import incendo.vectir.androidclient.profiles.SelectProfileActivity;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuParser;
import incendo.vectir.androidclient.settings.SettingsStorage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public abstract class VectirPowerActivity extends FragmentActivity implements ScreenStateListener, ReplyListener {
    /**
     * Together with finishing, makes onPause and onResume return before their connection handling.
     */
    protected boolean restarting;
    public Context context;
    protected boolean finishing = false;
    /**
     * Set before every reconnect attempt and cleared by disconnect; while true, onResume does not
     * start another reconnect for a stopped client.
     */
    protected boolean reconnecting;
    protected VectirApplication app;
    /**
     * Set when connectToServer defers a WiFi connection until the radio or network is up; onCreate
     * resets it.
     */
    protected boolean waitingForWifi;
    protected ProgressDialog wifiProgressDialog;
    /**
     * Set by onResume when the client stopped while the screen is off, so the reconnect waits for
     * onScreenStateChanged, which clears it.
     */
    private boolean reconnectOnScreenOn;
    public ProgressDialog connectingDialog;
    public SharedPreferences prefs;
    /**
     * When true in a ProfileActivity, connectToServer skips the connecting dialog unless the
     * connection was lost.
     */
    public boolean profileVisible = false;
    /**
     * Makes the next onPause stop and disconnect even when stay-connected or lock-screen media
     * would keep the link; onPause resets it when it disconnects.
     */
    public boolean forceDisconnect = false;
    /**
     * True from onPause until onResume; reconnecting after a lost connection and on screen-on both
     * check it.
     */
    public boolean inBackground;

    /**
     * Registered in onCreate for screen on and off broadcasts and unregistered in onDestroy; its
     * screenOn field gates reconnects.
     */
    ScreenReceiver screenReceiver;
    /**
     * True while the system Bluetooth enable request is pending, so the onPause that request
     * triggers keeps the connection; cleared by onActivityResult or by that onPause.
     */
    private boolean awaitingBluetoothEnable;
    /**
     * One-shot flag: the next onPause detaches and stops, but neither disconnects nor records
     * background time, then clears it.
     */
    private boolean ignoreNextPause;
    public long backgroundTimestamp = -1L;
    /**
     * Created with the activity, so it posts to the thread that built it, which for an activity is
     * the main thread.
     */
    final Handler mainHandler = new Handler();

    /**
     * Request code for the system Bluetooth enable dialog; onActivityResult matches on it.
     */
    private static final int ENABLE_BLUETOOTH_REQUEST = 100;

    /**
     * Runs on the main thread, posted from onReply. backgroundTimestamp is -1 while in the
     * foreground or when no background time is being counted.
     */
    static void handleReply(VectirPowerActivity activity, Reply reply) {
        // Drop a connection kept open in the background once the configured time has passed
        if (activity.backgroundTimestamp != -1L) {
            boolean stayConnected = activity.prefs.getBoolean("pref_stay_connected", false);
            boolean lockScreenMedia = activity.isLockScreenMediaActive();
            // The limit is stored as a string preference; a non-numeric value makes parseInt
            // throw.
            int disconnectMinutes = Integer.parseInt(activity.prefs.getString("pref_background_disconnect_time", "180"));
            // Applies only when the connection was kept open in the background. A limit of -1
            // disables it. Integer division rounds down: 10,799,999 ms elapsed is 179 minutes, so
            // the default limit of 180 is not yet reached. The check runs when a reply arrives,
            // the keep-alive ping's answer included.
            if ((lockScreenMedia || stayConnected) && disconnectMinutes != -1
                    && (System.currentTimeMillis() - activity.backgroundTimestamp) / 1000L / 60L >= disconnectMinutes) {
                new StringBuilder("disconnecting from server after - ").append(String.valueOf(disconnectMinutes))
                        .append(" minutes");
                // Disconnecting and then resetting the stamp keeps this check from firing again on
                // later replies, and onDisconnected notifies the subclass; the reply is still
                // handled by the switch below.
                activity.disconnect();
                activity.backgroundTimestamp = -1L;
                activity.onDisconnected();
            }
        }

        int type = reply.getCode();
        // Both flags read the current connection, which must be set here; they only shape the help
        // text built for code 21.
        boolean isWifi = activity.app.getConnection().port == ServerType.WIFI;
        boolean isBluetooth = activity.app.getConnection().port == ServerType.BLUETOOTH;

        switch (type) {
        // This reply carries the server's version, name, features, license and platform. It clears
        // the lost/failed flags and stamps the server's lastSeen.
        case 8: {
            // Clearing the stamp cancels any pending timed background disconnect.
            activity.backgroundTimestamp = -1L;
            String version = reply.getText();
            Version serverVersion = new Version(version);
            activity.app.setServerVersion(serverVersion);
            // A SelectProfileActivity leaves its connecting dialog open on this reply.
            if (!(activity instanceof SelectProfileActivity)) {
                activity.dismissConnectingDialog();
            }
            activity.app.setServerName(reply.getServerName());
            VectirApplication.setServerFeatures(reply.getServerFeatures());
            activity.app.setLicenseInfo(reply.getLicenseInfo());
            activity.app.setServerPlatform(reply.getServerPlatform());
            activity.app.setConnectionLost(false);
            activity.app.setConnectionFailed(false);
            // The wake lock is held only with the stay-connected preference; a code 9 reply, or
            // onPause without that preference, releases it.
            if (activity.prefs.getBoolean("pref_stay_connected", false)) {
                activity.app.acquireWakeLock();
            }
            // saveServer stamps lastSeen with the current time, so the stored server carries the
            // time of this reply.
            activity.saveServer(activity.app.getConnection());
            break;
        }

        // Any reply with this code releases the wake lock; only the message ConnectionLost goes on
        // to a reconnect or a dialog.
        case 9:
            activity.app.releaseWakeLock();
            if (reply.getMessage().equals("ConnectionLost")) {
                try {
                    // Sleeps on the main thread, holding the UI for 300 ms before the running
                    // check.
                    Thread.sleep(300L);
                } catch (Exception e) {

                }
                // Nothing more happens while the network client still reports running.
                if (!activity.app.getNetworkService().isRunning()) {
                    activity.app.getNetworkService().close(false);
                    boolean autoReconnect = activity.prefs.getBoolean("pref_auto_reconnect", true);
                    boolean stayConnected = activity.prefs.getBoolean("pref_stay_connected", false);
                    boolean lockScreenMedia = activity.isLockScreenMediaActive();
                    // Example: auto-reconnect on, in the background, stay-connected off and no
                    // lock-screen media gives false, so the dialog below appears; with
                    // stay-connected off, the screen must also be on.
                    boolean shouldReconnect = autoReconnect && (!activity.inBackground || stayConnected || lockScreenMedia);
                    if (shouldReconnect && (stayConnected || activity.screenReceiver.screenOn)
                            && activity.app.getConnection() != null) {
                        try {
                            Thread.sleep(300L);
                        } catch (Exception e) {

                        }
                        // reconnecting keeps onResume from starting a second attempt, and
                        // afterConnectionLost makes the dialog show the waiting-for-network text.
                        activity.reconnecting = true;
                        activity.connectToServer(activity.app.getConnection(), true, false);
                        break;
                    }
                    // Reached when a reconnect is not allowed or no connection is stored;
                    // PowerConnectionLostListener handles the OK button.
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.connection_lost_title)
                            .setMessage(R.string.connection_lost_mssg)
                            .setPositiveButton(R.string.ok, new PowerConnectionLostListener(activity)).show();
                }
            }
            break;

        case 20:
            // Shows the password failure text in the error dialog, whose OK button goes to
            // PowerFinishListener.
            activity.showConnectionError(activity.getResources().getString(R.string.password_fail));
            break;

        case 21:
            // The help text is built from the reply message and whether the current connection is
            // WiFi or Bluetooth.
            activity.showConnectionError(ProfileMenuParser.buildConnectionHelp(reply.getMessage(), isWifi, isBluetooth, activity));
            break;

        case 25: {
            String attempt = reply.getMessage();
            // Only an open connecting dialog is updated. Example: attempt 2, serial PC1 and speed
            // 5 give the connecting text with PC1, a line break, then the retrying text with
            // (attempt 2 of 5) in localized words; without a connection the serial is omitted and
            // the total is "?".
            if (activity.connectingDialog != null) {
                String connecting = activity.getString(R.string.connecting_to_server);
                String message = String.format("%s %s%s (%s %s %s %s)",
                        activity.app.getConnection() != null
                                ? connecting + " " + activity.app.getConnection().serialNumber
                                : connecting,
                        System.getProperty("line.separator"), activity.getString(R.string.retrying),
                        activity.getString(R.string.attempt), attempt, activity.getString(R.string.of),
                        activity.app.getConnection() != null
                                ? String.valueOf(activity.app.getConnection().speed)
                                : "?");
                activity.connectingDialog.setMessage(message);
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Stamps the server with the current time and persists it. The server must be non-null.
     */
    private void saveServer(DeviceInfo server) {
        server.lastSeen = new Date(System.currentTimeMillis());
        SettingsStorage.saveServer(server, context);
    }

    /**
     * Static wrapper around the private network check.
     */
    static boolean hasNetworkConnection(VectirPowerActivity activity) {
        return activity.isNetworkConnected();
    }

    private void showConnectionError(String title) {
        // Every occurrence of Vectir in the text is replaced with the short app name string before
        // display.
        String fixedText = title.replace("Vectir", this.getString(R.string.short_app_name));
        this.dismissConnectingDialog();

        new AlertDialog.Builder(this)
                .setTitle(R.string.server_connection)
                .setMessage(fixedText).setPositiveButton(R.string.ok, new PowerFinishListener(this))
                .create()
                .show();
    }

    /**
     * True only when an active network exists and reports connected; no active network gives
     * false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    final boolean isWifiEnabled() {
        return ((WifiManager) getBaseContext().getSystemService(WIFI_SERVICE)).isWifiEnabled();
    }

    /**
     * Only a ProfileActivity with the lock-screen widgets preference on, which defaults to true,
     * reports active media; every other activity gets false.
     */
    private boolean isLockScreenMediaActive() {
        boolean lockScreenWidgets = prefs.getBoolean("pref_lockscreen_widgets", true);
        if (lockScreenWidgets && (this instanceof ProfileActivity)) {
            ProfileActivity profileActivity = (ProfileActivity) this;
            return profileActivity.isMediaActive();
        } else {
            return false;
        }
    }

    /**
     * connectionType is 1-based and indexes ConnectionTypeSwitch.cases. Mapped value 1 selects
     * Bluetooth, and 2 or 3 select WiFi.
     */
    public final void setNetworkType(int connectionType) {
        NetworkClient service = app.getNetworkService();

        // The old client is detached and closed before the switch; a client already of the right
        // type is then reused rather than rebuilt.
        if (service != null) {
            service.removeListener(this);
            service.close(false);
        }

        switch (ConnectionTypeSwitch.cases[connectionType - 1]) {
        case 1:
            if (service == null || !(service instanceof BluetoothManager)) {
                service = new BluetoothManager();
                app.setNetworkService(service);
            }
            break;

        case 2:
        case 3:
            if (service == null || !(service instanceof WifiConnection)) {
                service = new WifiConnection(this);
                app.setNetworkService(service);
            }
            break;
        }
        // Reattaches this activity to whichever client is now current, undoing the removal above.
        service.addListener(this);
    }

    /**
     * Records server as the current connection, then either defers until Bluetooth or WiFi is
     * ready, or selects the client, shows progress and starts ConnectTask; server must be
     * non-null.
     */
    protected final void connectToServer(DeviceInfo server, boolean afterConnectionLost, boolean keepWifi) {
        boolean ready = true;
        app.setConnection(server);
        final int connectionType = server.port;

        // no Bluetooth or WiFi intent on emulator
        if (!"sdk".equals(Build.PRODUCT) && !"sdk_x86".equals(Build.PRODUCT)) {
            if (connectionType == ServerType.BLUETOOTH) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // A disabled adapter triggers the system enable request; onActivityResult retries
                // the connection a second after the user accepts.
                if (!adapter.isEnabled()) {
                    ready = false;
                    awaitingBluetoothEnable = true;
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, ENABLE_BLUETOOTH_REQUEST);
                }
            } else if (connectionType == ServerType.WIFI) {
                WifiManager wm = (WifiManager) this.getBaseContext().getSystemService(WIFI_SERVICE);
                // WiFi must be on and an active network connected; otherwise the connection waits
                // behind a progress dialog.
                if (!wm.isWifiEnabled() || !isNetworkConnected()) {
                    ready = false;
                    waitingForWifi = true;

                    wifiProgressDialog = new ProgressDialog(this);
                    boolean enabling = wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING;
                    // WiFi is switched on only if it is neither on nor already enabling; otherwise
                    // the dialog just waits for a network.
                    if (!wm.isWifiEnabled() && !enabling) {
                        wm.setWifiEnabled(true);
                        wifiProgressDialog.setMessage(getResources().getString(R.string.enabling_wifi));
                    } else {
                        wifiProgressDialog.setMessage(getResources().getString(R.string.waiting_for_network));
                    }
                    // The cancel button receives keepWifi and whether WiFi was already enabling.
                    wifiProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btn_cancel), new PowerDisconnectListener(
                            this, keepWifi, enabling));
                    wifiProgressDialog.show();
                }
            }
        }

        // A deferred connection returns without a client or ConnectTask; the connection stored
        // above is what later retries use.
        if (!ready) {
            return;
        }

        // The server's port value serves as the 1-based connection type for setNetworkType.
        setNetworkType(server.port);

        // The dialog is skipped when a visible ProfileActivity reconnects quietly. afterConnectionLost
        // always shows it, with the waiting-for-network text.
        if (!profileVisible || !(this instanceof ProfileActivity) || afterConnectionLost) {
            String title = afterConnectionLost ? getString(R.string.waiting_network_connection) : getString(R.string.connecting_to_server) + " " + server.serialNumber;
            connectingDialog = new ProgressDialog(this);
            connectingDialog.setMessage(title);
            connectingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btn_cancel), new PowerCancelConnectListener(this));
            // Errors from show are ignored so ConnectTask still starts.
            try {
                connectingDialog.show();
            } catch (Exception e) {

            }
        }

        // Runs whether or not a dialog was shown.
        new ConnectTask(this).execute();
    }

    /**
     * Reply handling always goes through mainHandler, on the thread that created the activity,
     * whatever thread calls this.
     */
    @Override
    public void onReply(Reply reply) {
        mainHandler.post(new PowerResultRunnable(this, reply));
    }

    /**
     * Reconnects once, only when onResume deferred a reconnect, the screen turns on and the
     * activity is in the foreground.
     */
    @Override
    public void onScreenStateChanged(boolean screenOn) {
        if (reconnectOnScreenOn && screenOn && !inBackground) {
            reconnectOnScreenOn = false;
            NetworkLog.appendLog("Reconnecting to server after screen on", this);
            reconnect();
        }
    }

    /**
     * Called by disconnect after the client is closed and before this activity is removed as its
     * listener.
     */
    public abstract void onDisconnect();

    /**
     * The flag is consumed by the next onPause.
     */
    public final void setIgnoreNextPause(boolean pause) {
        ignoreNextPause = pause;
    }

    /**
     * Called by onPause when the connection is not kept in the background, or the pause is forced
     * or ignored.
     */
    public abstract void onStopConnection();

    /**
     * Called by handleReply after a connection kept in the background is dropped on timeout.
     */
    public abstract void onDisconnected();

    /**
     * Shows the footer and its back button only in modeFooter with the pref_bb_navbar preference
     * on; layouts lacking these views are skipped.
     */
    protected final void setupNavBar() {
        if (VectirApplication.getDefaultMode() == VectirApplication.modeFooter) {
            boolean footer = prefs.getBoolean("pref_bb_navbar", false);
            if (footer) {
                RelativeLayout menuFooter = (RelativeLayout) findViewById(R.id.menu_footer);
                if (menuFooter != null) {
                    menuFooter.setVisibility(View.VISIBLE);
                }
                ImageButton backBtn = (ImageButton) findViewById(R.id.btn_bb_back);
                if (backBtn != null) {
                    backBtn.setVisibility(View.VISIBLE);
                    backBtn.setOnClickListener(new PowerBackClickListener(this));
                }
            }
        }
    }

    /**
     * Connects with the normal progress text and without the reconnecting flag; does nothing if no
     * server is stored.
     */
    protected final void reconnectIfServerSet() {
        if (app.getConnection() != null) {
            connectToServer(app.getConnection(), false, false);
        }
    }

    /**
     * Needs a stored connection; keepWifi is passed as true to the WiFi cancel button.
     */
    protected final void reconnect() {
        reconnecting = true;
        connectToServer(app.getConnection(), false, true);
    }

    /**
     * Order: clear reconnecting, close, let the subclass react, detach, then save the server with
     * a new lastSeen; both a client and a stored connection are needed.
     */
    public final void disconnect() {
        NetworkClient service = app.getNetworkService();
        reconnecting = false;

        NetworkLog.appendLog("Closing network connection on pause", this);

        service.close(false);
        onDisconnect();
        service.removeListener(this);

        saveServer(app.getConnection());
    }

    /**
     * From API 16 this finishes every activity below it with the same affinity; older versions
     * finish only this one.
     */
    public final void exitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Returns 0 when the platform defines no status_bar_height dimension.
     */
    public final int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public final void dismissConnectingDialog() {
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
    }

    /**
     * Only the Bluetooth enable request is handled; after RESULT_OK with a stored connection,
     * PowerReconnectRunnable runs 1000 ms later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case ENABLE_BLUETOOTH_REQUEST:
            awaitingBluetoothEnable = false;
            if (resultCode == RESULT_OK && app.getConnection() != null) {
                reconnecting = true;
                Runnable runnable = new PowerReconnectRunnable(this);
                new Handler().postDelayed(runnable, 1000);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (VectirApplication) getApplicationContext();
        // The crash handler is installed only in modeFooter.
        if (VectirApplication.getDefaultMode() == VectirApplication.modeFooter) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
        }
        
        // Screen on and off events let onResume defer a reconnect until the screen is on.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver(this);
        registerReceiver(screenReceiver, filter);

        this.context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        reconnecting = false;
        waitingForWifi = false;
        ignoreNextPause = false;

        NetworkClient service = app.getNetworkService();

        // Attaches to a client that already exists, removing first so this activity is not listed
        // twice.
        if (service != null) {
            service.removeListener(this);
            service.addListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the screen receiver that onCreate registered.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Finishing or restarting activities skip all connection handling and leave inBackground
        // unchanged.
        if (finishing || restarting) {
            return;
        }

        inBackground = true;
        dismissConnectingDialog();

        // The top activity of the running task decides whether the pause comes from a quick search
        // box, voice search or phone app overlay.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String topPackage = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        String topClass = am.getRunningTasks(1).get(0).topActivity.getClassName();
        boolean overlayOnTop = topPackage.contains("quicksearchbox") || topClass.contains("voicesearch") || topClass.contains("com.android.phone");

        // Overlays and a pending Bluetooth enable request keep the connection and listeners; the
        // else branch only clears ignoreNextPause and awaitingBluetoothEnable.
        if (!overlayOnTop && !awaitingBluetoothEnable) {
            try {
                // Unregistering a receiver that is not registered throws; the exception is
                // ignored.
                unregisterReceiver(wifiReceiver);
            } catch (Exception e) {

            }

            boolean stayConnected = prefs.getBoolean("pref_stay_connected", false);
            boolean lockScreenMedia = isLockScreenMediaActive();
            NetworkClient service = app.getNetworkService();

            // Both checks share one condition: detach and stop unless stay-connected or
            // lock-screen media keeps the link, with ignoreNextPause or forceDisconnect overriding
            // that.
            if (service != null && ((!stayConnected && !lockScreenMedia) || ignoreNextPause || forceDisconnect)) {
                service.removeListener(this);
            }

            if (service != null && ((!stayConnected && !lockScreenMedia) || ignoreNextPause || forceDisconnect)) {
                onStopConnection();
            }

            // An ignored pause returns here after detaching, without disconnecting, stamping the
            // time or releasing the wake lock.
            if (ignoreNextPause) {
                ignoreNextPause = false;
                return;
            }

            // Example: stay-connected on with no force sets backgroundTimestamp, so handleReply
            // may drop the link after pref_background_disconnect_time minutes; stay-connected and
            // media both off, with a client, disconnects now.
            if ((!stayConnected && !lockScreenMedia && service != null) || forceDisconnect) {
                forceDisconnect = false;
                disconnect();
            } else {
                backgroundTimestamp = System.currentTimeMillis();
            }

            // The wake lock survives a pause only with stay-connected on.
            if (!stayConnected) {
                app.releaseWakeLock();
            }
        } else {
            this.ignoreNextPause = false;
            this.awaitingBluetoothEnable = false;
        }
    }

    /**
     * Receives WiFi state and network changes; registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver wifiReceiver = new WifiReconnectReceiver(this);

    @Override
    public void onResume() {
        super.onResume();

        // Cleared before the early return, so returning to the foreground always cancels the timed
        // background disconnect.
        backgroundTimestamp = -1L;
        if (finishing || restarting) {
            return;
        }

        // Screen size and device id are gathered once per application, while no ConnectionInfo
        // exists yet.
        if (app.getConnectionInfo() == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            int usableHeight = metrics.heightPixels;
            int usableWidth = metrics.widthPixels;
            // The usable size is put in portrait order, width no larger than height.
            if (usableWidth > usableHeight) {
                int tmp = usableHeight;
                usableHeight = usableWidth;
                usableWidth = tmp;
            }

            int realWidth = 0, realHeight = 0;
            // From API 17 getRealSize gives the full display size, also reordered to portrait.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point point = new Point();
                display.getRealSize(point);
                realWidth = point.x;
                realHeight = point.y;
                if (realWidth > realHeight) {
                    realWidth = point.y;
                    realHeight = point.x;
                }
            }
            int physicalWidth = realWidth;
            int physicalHeight = realHeight;

            // On older versions getRawHeight and getRawWidth are tried through reflection; a
            // failure leaves the physical size at 0.
            if (realHeight == 0) {
                try {
                    Method method = Display.class.getMethod("getRawHeight");
                    physicalHeight = (Integer) method.invoke(display);
                    method = Display.class.getMethod("getRawWidth");
                    physicalWidth = (Integer) method.invoke(display);
                    if (physicalWidth > physicalHeight) {
                        physicalWidth = physicalHeight;
                        physicalHeight = (Integer) method.invoke(display);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            // The physical size replaces the metrics only when both dimensions are known.
            if (physicalHeight != 0 && physicalWidth != 0) {
                screenHeight = physicalHeight;
                screenWidth = physicalWidth;
                usableWidth = physicalWidth;
                usableHeight = physicalHeight;
            }

            // First-run defaults are written once, marked by default_display_settings.
            if (!prefs.getBoolean("default_display_settings", false)) { // First
                                                                        // pass
                SharedPreferences.Editor editor = prefs.edit();
                boolean fullscreenRemotes = false;
                // Example: a usable width of 240 gives sensitivity 1.0 and fullscreen remotes, 300
                // gives 0.75 without fullscreen, and 480 only records fullscreen as false.
                if (usableWidth <= 240) { // Low display resolution
                    editor.putFloat("pref_cursor_sensitivity", 1f);
                    fullscreenRemotes = true;
                } else if (usableWidth <= 320) {
                    editor.putFloat("pref_cursor_sensitivity", 0.75f);
                }
                editor.putBoolean("pref_fullscreen_remotes", fullscreenRemotes);
                editor.putBoolean("default_display_settings", true);
                // commit writes the defaults synchronously.
                editor.commit();
            }

            ConnectionInfo info = new ConnectionInfo();

            info.clientVersion = app.getVersionName();
            info.screenWidth = screenWidth;
            info.screenHeight = screenHeight;
            info.width = usableHeight;
            info.height = usableWidth;
            // The same device id is what PurchaseFinishedListener compares with a purchase's
            // developer payload.
            info.deviceId = DeviceUtils.getDeviceId(context);

            app.setConnectionInfo(info);
        }

        inBackground = false;
        NetworkLog.appendLog("onResume", this);

        try {
            IntentFilter filter = new IntentFilter();

            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            // Registering can throw; the exception is ignored and the activity continues without
            // WiFi updates.
            registerReceiver(wifiReceiver, filter);
        } catch (Exception e) {

        }
        NetworkClient client = app.getNetworkService();
        // The exit flag ends this activity instead of reconnecting.
        if (app.isExiting()) {
            finish();
            return;
        } else if (client != null) {
            client.removeListener(this);
            client.addListener(this);
        }

        // With no client the wake lock is released.
        if (client == null) {
            app.releaseWakeLock();
        } else if (!client.isRunning() && !reconnecting) {
            if (screenReceiver.screenOn) {
                NetworkLog.appendLog("Reconnecting to server from resume", this);
                reconnect();
            } else {
                NetworkLog.appendLog("Waiting for screen on", this);
                reconnectOnScreenOn = true;
            }
        }
    }
}
