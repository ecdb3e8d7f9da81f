/*
 * Runs a remote-desktop session against the server chosen at launch and turns local touches, keys
 * and menu taps into commands on the shared network client. onCreate reads the launch extras,
 * requests the orientation and window flags, and wires a KeyComboSender to the connection.
 * onResume builds the three key grids once, may show first-run help, and then either attaches the
 * drawing panel or, for a home-screen launch while a session is active or suspended, shows a
 * purchase dialog and runs trialCheckRunnable instead. Key events go to the server through the
 * KeyComboSender on servers with 3.75 support, or as numbered "Desktop" codes and raw text on
 * older ones. setLandscape starts an orientation change, and onConfigurationChanged finishes it by
 * rebuilding the grids and restarting the panel. The settings screens use request codes 4 and 5,
 * and onActivityResult reattaches the panel when either returns.
 */
package incendo.vectir.androidclient.profiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.VectirPowerActivity;
import incendo.vectir.androidclient.profiles.controls.ProfileMenu;
import incendo.vectir.androidclient.settings.DesktopSettingsActivity;
import incendo.vectir.androidclient.settings.MouseSettingsActivity;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.NetworkClient;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.ui.ControlState;
import incendo.vectir.ui.GridViewListener;
import incendo.vectir.ui.KeyButton;
import incendo.vectir.ui.KeyComboSender;
import incendo.vectir.ui.KeyboardAdapter;
import incendo.vectir.ui.VirtualKey;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DesktopProfileActivity extends VectirPowerActivity implements
        ProfileControlsListener {
    /**
     * Set in onCreate from the application context; it supplies the network client, connection
     * info, session id and the offline and exiting flags used throughout.
     */
    VectirApplication app2;
    NetworkClient connection = null;
    /**
     * Stays null until attachPanel or onConfigurationChanged looks it up; onResume uses null to
     * choose between a first attach and re-registering the panel as a listener.
     */
    DesktopProfilePanel panel = null;
    /**
     * Alpha of the menu grid's grey background; setMenuVisible sets it to 187 before applying the
     * tint.
     */
    int menuAlpha = 255;
    GridViewListener functionKeyGrid;
    private KeyboardAdapter functionKeyAdapter;
    GridViewListener keyboardGrid;
    KeyboardAdapter keyboardAdapter;
    /**
     * Launch orientation taken from the "landscape" extra, overridden by the homescreenLandscape
     * string on home-screen launches, and replaced whenever setLandscape runs.
     */
    private boolean landscape;
    /**
     * Limits the first-run help check to one per activity instance; the persisted preference
     * limits it to one per install.
     */
    private boolean setupDisplayed;
    private String profileName;
    private String profileId;
    GridViewListener desktopMenuGrid;
    KeyboardAdapter desktopMenuAdapter;
    /**
     * requestedLandscape and orientationChangePending are set together in setLandscape and read in
     * onConfigurationChanged, which clears the pending flag.
     */
    private boolean requestedLandscape;
    private boolean orientationChangePending;
    /**
     * While true, onResume stops early so the panel is not touched; onActivityResult clears it for
     * request codes 4 and 5.
     */
    boolean settingsOpen;
    KeyComboSender inputController;
    /**
     * Null until the first startMenuTimer call; cancelMenuTimer does not reset it, so it keeps
     * pointing at the last timer.
     */
    private CountDownTimer menuHideTimer;
    /**
     * True after showKeyboard; while it is set, onPause leaves the panel registered as a
     * connection listener.
     */
    boolean inputFocused;
    boolean menuVisible;
    final Handler handler = new Handler();
    Dialog fullVersionDialog;
    boolean fullVersionDismissed;
    boolean exitOnDismiss;
    /**
     * Set to 1 just before trialCheckRunnable first runs from onResume.
     */
    int fullVersionDialogState;
    Runnable trialCheckRunnable = new DesktopTrialTicker(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputFocused = false; // force to false
        app2 = (VectirApplication) getApplicationContext();
        // The launching intent must carry extras; every value below is read from b with no null
        // check.
        Bundle b = getIntent().getExtras();

        // A home-screen launch switches on the orientation string override, the saved-server
        // lookup, the profileId title, and closing the connection on back.
        profileVisible = b.getBoolean("homeScreenLaunch", false);
        profileName = b.getString("profileName");
        profileId = b.getString("profileId");
        app2.setSessionId(profileId);
        landscape = b.getBoolean("landscape", false);

        if (profileVisible) {

            // Only the string "true" selects landscape; for example "false" or "TRUE" gives
            // portrait, and a missing extra keeps the boolean "landscape" value.
            String homescreenLandscape = b.getString("homescreenLandscape");

            if (homescreenLandscape != null)
                landscape = homescreenLandscape.equals("true");
        }

        // The orientation is requested before setContentView, so the first layout pass can already
        // use it.
        setOrientation(landscape);

        if (profileVisible) {
            app2.setExiting(false);
            // The serverId extra must be a valid UUID string; UUID.fromString throws on a
            // malformed value and on null.
            UUID serverId = UUID.fromString(b.getString("serverId"));

            DeviceInfo s = SettingsStorage.getServer(serverId, this);

            if (s != null) {
                ProfileCache cache = new ProfileCache(this);
                // When the cache has no copy of this profile for this server, restarting makes
                // onResume show the remote-unavailable dialog instead of attaching.
                restarting = !cache.hasProfile(profileId, serverId);

                // The stored server becomes the application's connection, and its port selects the
                // network type.
                app2.setConnection(s);
                setNetworkType(s.port);
            } else {
                // A shortcut whose server is no longer stored sets finishing; onPause then skips
                // its teardown and onResume shows the server-deleted dialog.
                finishing = true;
            }
        }

        // Fetched after the optional setConnection above; every send in this activity goes through
        // this client.
        connection = app2.getNetworkService();
        inputController = new KeyComboSender(connection);
        inputController.setListener(new DesktopKeyboardModeListener(this));
        // Android requires requestWindowFeature before setContentView, which is why it is placed
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen is on by default; createConnectionParams reads the same preference and
        // subtracts the status bar height when it is off.
        if (prefs.getBoolean("pref_fullscreen_remotes", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.desktop_profile);
        if (prefs.getBoolean("pref_prevent_sleep", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A shortcut to a deleted server has no connection; as in the base class, teardown skips
        // the disconnect.
        if (finishing)
            return;
        // The desktop stream is stopped on every pause that gets past the finishing check.
        connection.stopDesktop();

        // With the soft keyboard focused the panel stays registered; otherwise it is removed here
        // and added back by onResume.
        if (!inputFocused) {
            connection.removeListener(panel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null keyboardGrid means the grids were never built, so they are set up on the first
        // resume only, once the layout from onCreate exists.
        if (keyboardGrid == null)
            setupGrids(landscape);

        if (!setupDisplayed) {
            setupDisplayed = true;

            // The key must keep this exact spelling, because it is written back below; any other
            // name would show the dialog again to users who have already seen it.
            if (!prefs.getBoolean("destkopSetupModeDisplayed", false)) {


                // Servers with 3.71 support get the interactive setup dialog with mouse mode
                // preselected. Older servers get fixed values instead: menu-button fade on,
                // pref_desktop_mode "1" (showSetupDialog treats "0" as mouse mode), and a static
                // help message.
                if (app2.supportsVersion371()) {
                    showSetupDialog(true);
                } else {
                    SharedPreferences.Editor edit = prefs.edit();

                    edit.putBoolean("pref_desktop_menubutton_fade", true);
                    edit.putString("pref_desktop_mode", "1");
                    // commit writes synchronously, so both values are stored before the help
                    // dialog opens.
                    edit.commit();

                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setTitle(R.string.help);
                                        Resources res = this.getResources();
                    // 200 is only the starting capacity; the builder grows to hold all seven help
                    // lines.
                    StringBuilder sb = new StringBuilder(200);
                    sb.append(
                            res.getString(R.string.help_message_desktop_l1))
                            .append("\n")
                            .append(
                                    res.getString(R.string.help_message_desktop_l2))
                            .append("\n")
                            .append(
                                    res.getString(R.string.help_message_desktop_l3))
                            .append("\n")
                            .append(
                                    res.getString(R.string.help_message_desktop_l4))
                            .append("\n")
                            .append(
                                    res.getString(R.string.help_message_desktop_l5))
                            .append("\n")
                            .append(
                                    res.getString(R.string.help_message_desktop_l6))
                            .append("\n")
                            .append(
                                    res.getString(R.string.help_message_desktop_l7));
                    dialog.setMessage(sb);

                    dialog.setButton("OK", new DesktopNoOpClickListener(this));
                    dialog.show();
                }

                // Stored after either branch, so neither the setup dialog nor the help text
                // appears on later launches.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("destkopSetupModeDisplayed", true);
                edit.commit();
            }
        }

        // This check comes after the first-run block, so help can still appear while a settings
        // screen is returning.
        if (settingsOpen)
            return;

        // Each error dialog returns at once, so no panel is attached and no trial dialog is shown.
        if (finishing) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.server_deleted)
                    .setMessage(getText(R.string.shortcut_server_deleted))
                    .setPositiveButton(R.string.ok,
                            new DesktopServerDeletedListener(this)).show();
            return;
        } else if (restarting) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.remote_unavailable);
            builder.setMessage(getText(R.string.shortcut_remote_unavailable));

            builder.setPositiveButton(R.string.ok,
                    new DesktopRemoteUnavailableListener(this));

            builder.show();

            return;
        }

        // Offline mode is set by setLandscape; until it is cleared, neither onResume nor
        // onActivityResult attaches or re-registers the panel.
        if (app2.isOfflineMode())
            return;

        // A null panel means nothing has been attached yet. A non-null panel only needs to be
        // registered again after onPause removed it.
        if (panel == null) {
            if (!profileVisible) {
                attachPanel();
            } else if (VectirApplication.isSessionActive()
                    || VectirApplication.isSessionSuspended()) {
                // Home-screen launches during an active or suspended session get the purchase
                // dialog. fullVersionDismissed is reset for every new dialog, and
                // markFullVersionDismissed sets it again.
                fullVersionDismissed = false;
                fullVersionDialog = new Dialog(this);
                fullVersionDialog
                        .setContentView(R.layout.dialog_full_version_feature);
                fullVersionDialog
                        .setTitle(this.getString(R.string.full_version_title));

                TextView textView = (TextView) fullVersionDialog
                        .findViewById(R.id.txtview_full_version_mssg);

                textView.setText(this
                        .getString(R.string.full_version_desktop));

                Button btn1 = (Button) fullVersionDialog
                        .findViewById(R.id.btn_buy_now);
                btn1.setOnClickListener(new DesktopPurchaseClickListener(this));

                final Button btn2 = (Button) fullVersionDialog
                        .findViewById(R.id.btn_try_free);
                // The try-free button starts out disabled.
                btn2.setEnabled(false);
                btn2.setOnClickListener(new DesktopMenuClickListener(this));

                fullVersionDialog
                        .setOnDismissListener(new DesktopDismissListener(this));

                fullVersionDialog.show();

                // The state is set before the first tick, because run() is called directly and
                // executes on this thread right away rather than being posted.
                fullVersionDialogState = 1;
                trialCheckRunnable.run();
                // Returning leaves panel null, so each resume repeats this branch until a panel
                // has been attached.
                return;
            } else {
                attachPanel();
            }
        } else {
            connection.addListener(panel);
            // With stay-connected on, the existing panel sends its cursor settings again on every
            // resume.
            if (prefs.getBoolean("pref_stay_connected", false)) {
                panel.sendCursorSettings();
            }
        }
    }

    /**
     * Builds fresh parameters, looks up the panel, starts it, and then registers it. Called from
     * onResume and onActivityResult.
     */
    final void attachPanel() {
        ProfileItem params = createConnectionParams(landscape);
        panel = (DesktopProfilePanel) findViewById(R.id.DesktopProfileSurfaceView);

        getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The panel is started before it is registered, so connection callbacks only reach a
        // started panel.
        panel.start(connection, this, params, app2);

        connection.addListener(panel);
    }

    /**
     * Builds the ProfileItem that sizes and titles the panel and hands it to the application with
     * setProfileSettings.
     */
    private ProfileItem createConnectionParams(boolean landscape) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ProfileItem params = new ProfileItem();
        params.title = profileName;
        // Home-screen launches and exiting sessions use profileId as the title instead of
        // profileName.
        if (profileVisible || app2.isExiting()) {
            params.title = profileId;
        }

        params.landscape = landscape;

        // In footer mode the size comes from the connection info; otherwise it is the full
        // display in pixels.
        if (VectirApplication.getDefaultMode() == VectirApplication.modeFooter) {
            // Footer mode swaps the reported size for portrait. For example, with connection info
            // of 1920 by 1080, landscape gives width 1920 and height 1080, while portrait gives
            // width 1080 and height 1920.
            if (landscape) {
                params.width = app2.getConnectionInfo().width;
                params.height = app2.getConnectionInfo().height;
            } else {
                params.width = app2.getConnectionInfo().height;
                params.height = app2.getConnectionInfo().width;
            }
        } else {
            params.width = displayMetrics.widthPixels;
            params.height = displayMetrics.heightPixels;
        }

        app2.setProfileSettings(params);

        boolean fullscreen = prefs.getBoolean("pref_fullscreen_remotes", true);

        // With fullscreen off, the status bar height is subtracted, so a 1280-pixel display with a
        // 48-pixel bar yields height 1232.
        if (!fullscreen) {
            params.height -= this.getStatusBarHeight();
        }
        return params;
    }

    /**
     * On API 9 and later the sensor variants are used, which let the device flip between the two
     * directions of the chosen orientation; older versions get a fixed orientation.
     */
    private void setOrientation(boolean landscape) {
        if (landscape) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change requested through setLandscape rebuilds the layout; any other
        // configuration change returns here untouched. If the requested orientation already
        // matches the current one, no change arrives and the flag stays set until the next one
        // does.
        if (orientationChangePending) {
            orientationChangePending = false;
        } else {
            return;
        }

        // requestedLandscape replaces the launch-time landscape value from here on. The grids and panel
        // are rebuilt so their column counts and dimensions match the new orientation.
        ProfileItem params = createConnectionParams(requestedLandscape);
        // The panel is looked up and started again with parameters built for requestedLandscape,
        // so its size matches the new orientation.
        panel = (DesktopProfilePanel) findViewById(R.id.DesktopProfileSurfaceView);
        getSystemService(Activity.INPUT_METHOD_SERVICE);

        // setupGrids ends with expandMenu, which also reads requestedLandscape to pick 8 or 4 menu
        // columns.
        setupGrids(requestedLandscape);

        panel.start(connection, this, params, app2);
    }

    @Override
    public final void onDisconnect() {
    }

    @Override
    public final void onDisconnected() {
    }

    /**
     * Builds all three grids: the control-key row and the function-key grid, both hidden, and the
     * desktop menu. Landscape uses 8 columns for the control row and the menu, portrait uses 4.
     */
    private void setupGrids(boolean landscape) {
        keyboardGrid = (GridViewListener) findViewById(R.id.grid_view_control_keyboard);
        keyboardGrid.setVisibility(View.GONE);
        if (landscape)
            keyboardGrid.setNumColumns(8);
        else
            keyboardGrid.setNumColumns(4);

        List<KeyButton> topRowKeys = KeyComboSender.createTopRow();
        // The control-key grid has only the top row, so the second key set is null.
        keyboardAdapter = new KeyboardAdapter(this, topRowKeys, null);
        keyboardGrid.setAdapter(keyboardAdapter);
        keyboardAdapter.setListener(new DesktopControlKeyForwarder(this));
        keyboardGrid.setListener(new DesktopControlGridBackAction(this));

        functionKeyGrid = (GridViewListener) findViewById(R.id.grid_view_funciton_keyboard);
        functionKeyGrid.setVisibility(View.GONE);
        // The function-key grid always uses six columns; it combines the navigation row with the
        // function row.
        functionKeyGrid.setNumColumns(6);

        List<KeyButton> navRowKeys = KeyComboSender.createNavRow();
        List<KeyButton> functionKeys = KeyComboSender.createFunctionRow();
        functionKeyAdapter = new KeyboardAdapter(this, navRowKeys, functionKeys);
        functionKeyGrid.setAdapter(functionKeyAdapter);
        functionKeyAdapter.setListener(new DesktopFunctionKeyForwarder(this));
        functionKeyGrid.setListener(new DesktopFunctionGridBackAction(this));

        desktopMenuGrid = (GridViewListener) findViewById(R.id.grid_view_desktop_menu);
        if (landscape)
            desktopMenuGrid.setNumColumns(8);
        else
            desktopMenuGrid.setNumColumns(4);

        // Both menu sets hold eight items. That fills one 8-column landscape row, or two rows of
        // four in portrait.
        List<KeyButton> topRow = new ArrayList<KeyButton>();

        topRow.add(new KeyButton(VirtualKey.ShowKeyboard,
                R.drawable.menu_show_keyboard_96));
        topRow.add(new KeyButton(VirtualKey.ShowKeyboardEx,
                R.drawable.menu_show_keyboardex_96));
        topRow.add(new KeyButton(VirtualKey.ShowDesktop,
                R.drawable.menu_show_desktop_96));
        topRow.add(new KeyButton(VirtualKey.Zoom100Monitor1,
                R.drawable.menu_zoom_monitor1_96));
        topRow.add(new KeyButton(VirtualKey.Zoom100Monitor2,
                R.drawable.menu_zoom_monitor2_96));
        topRow.add(new KeyButton(VirtualKey.RightClick,
                R.drawable.menu_mouse_right_96));
        topRow.add(new KeyButton(VirtualKey.Overflow, R.drawable.menu_overflow_96));
        topRow.add(new KeyButton(VirtualKey.CloseMenu,
                R.drawable.menu_menu_close_96));

        desktopMenuAdapter = new KeyboardAdapter(this, topRow, null);
        List<KeyButton> bottomRow = new ArrayList<KeyButton>();
        // Three empty placeholders pad the second set to eight, so its Overflow and CloseMenu land
        // in the same columns as in the first set.
        bottomRow.add(new KeyButton(VirtualKey.Placeholder, ""));
        bottomRow.add(new KeyButton(VirtualKey.Placeholder, ""));
        bottomRow.add(new KeyButton(VirtualKey.Placeholder, ""));
        bottomRow.add(new KeyButton(VirtualKey.OpenDesktopSettings,
                R.drawable.menu_desktop_settings_96));
        bottomRow.add(new KeyButton(VirtualKey.OpenMouseSettings,
                R.drawable.menu_mouse_settings_96));
        bottomRow.add(new KeyButton(VirtualKey.Help, R.drawable.menu_help_96));
        bottomRow.add(new KeyButton(VirtualKey.Overflow,
                R.drawable.menu_overflow_96));
        bottomRow.add(new KeyButton(VirtualKey.CloseMenu,
                R.drawable.menu_menu_close_96));

        // The second set goes to setModeItems, while the first was passed to the constructor.
        desktopMenuAdapter.setModeItems(bottomRow);

        desktopMenuAdapter.updateScale();

        desktopMenuGrid.setAdapter(desktopMenuAdapter);

        desktopMenuAdapter.makeKeysTransparent();

        desktopMenuGrid.setListener(new DesktopMenuGridBackAction(this));
        desktopMenuAdapter.setListener(new DesktopKeyActionDispatcher(this));

        // Leaves the menu expanded, visible and focused after every rebuild.
        expandMenu();
    }

    /**
     * Needs a non-null panel, since the input method is restarted on it and focus is moved to it.
     */
    void showKeyboard(boolean showControlKeys) {
        inputFocused = true;
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mgr.restartInput(panel);
        panel.requestFocus();
        // toggleSoftInput with SHOW_FORCED is followed by showSoftInput on the panel, so the
        // keyboard is asked for twice.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        mgr.showSoftInput(panel, InputMethodManager.SHOW_FORCED);

        // The control-key row appears only when asked for and when the server supports 3.75.
        // Otherwise the row is hidden, and the controller's state is set from false instead of
        // true.
        if (showControlKeys && app2.supportsVersion375()) {
            keyboardGrid.setVisibility(View.VISIBLE);
            keyboardGrid.requestFocus();
            inputController.setStateFromFlag(true);
            // The Handler attaches to the calling thread's looper, and the follow-up runs 100 ms
            // later.
            new Handler().postDelayed(new DesktopHeightWaitRunnable(this), 100L);
        } else {
            hideKeyboardGrid();
            inputController.setStateFromFlag(false);
        }
    }

    void hideSoftKeyboardWithFollowUp() {
        hideSoftKeyboard();
        // Runs DesktopProfileFocusRunnable 300 ms after the keyboard is hidden.
        new Handler().postDelayed(new DesktopProfileFocusRunnable(this), 300L);
    }

    /**
     * In touchscreen mode the next tap becomes a right-click at its point; in mouse mode the
     * right-click is sent at once. Nothing happens while the panel is null.
     */
    void handleRightClick() {
        if (panel != null && panel.isTouchscreenMode()) {
            panel.requestRightClick();
        } else if (panel != null) {
            panel.onTouchMove(24584, 0, 0);
        }
    }

    /**
     * Shrinks the menu to one column, one row wide, with an expand button; expandMenu undoes this
     * by restoring 8 or 4 columns and wrap-content layout params.
     */
    void collapseMenu() {
        desktopMenuGrid.setNumColumns(1);
        desktopMenuGrid.getLayoutParams().width = desktopMenuAdapter.getRowWidth();
        desktopMenuAdapter.showExpandButton();
    }

    /**
     * Input menus and the fade timer are cleared first. settingsOpen is set before the new
     * activity starts, so onResume stops early when it returns. Request code 4 is handled in
     * onActivityResult.
     */
    void openDesktopSettings() {
        cancelMenuTimer();
        resetInputState();
        settingsOpen = true;
        Intent intent = new Intent(this, DesktopSettingsActivity.class);
        setIgnoreNextPause(true);
        startActivityForResult(intent, 4);
    }

    void openMouseSettings() {
        cancelMenuTimer();
        resetInputState();
        settingsOpen = true;
        Intent intent = new Intent(this, MouseSettingsActivity.class);
        setIgnoreNextPause(true);
        // Request code 5 is handled in onActivityResult, in the same way as code 4.
        startActivityForResult(intent, 5);
    }

    /**
     * Always returns true after setting the flag that onResume clears each time it shows the
     * purchase dialog.
     */
    boolean markFullVersionDismissed() {
        fullVersionDismissed = true;
        return true;
    }

    /**
     * panel may still be null here, for example before the first attach, so the Y offset is reset
     * only when a panel exists.
     */
    final void hideKeyboardGrid() {
        keyboardGrid.setVisibility(View.GONE);
        if (panel != null) {
            panel.setYOffset(0);
        }
    }

    /**
     * Needs a non-null panel. It uses toggleSoftInput, so resetInputState calls it only while the
     * controller state is BASIC or EXTENDED.
     */
    final void hideSoftKeyboard() {

        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mgr.restartInput(panel);
        panel.requestFocus();
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Hides both key grids, resets the controller state and clears inputFocused. onBackPressed
     * uses it to leave input mode without closing the activity.
     */
    final void closeInputMenus() {
        inputFocused = false;
        hideKeyboardGrid();
        functionKeyGrid.setVisibility(View.GONE);
        inputController.resetState();
        if (panel != null) {
            panel.setYOffset(0);
        }

    }

    /**
     * The soft keyboard is hidden only in the BASIC and EXTENDED states; closeInputMenus then runs
     * in every state.
     */
    final void resetInputState() {
        if (inputController.getState() == ControlState.BASIC
                || inputController.getState() == ControlState.EXTENDED)
            hideSoftKeyboard();
        inputFocused = false;
        closeInputMenus();
    }

    /**
     * CountDownTimer.start returns the same timer, so the field holds the running instance that
     * cancelMenuTimer can stop.
     */
    private void startMenuTimer() {
        menuHideTimer = new MenuBarFadeTimer(this).start();
    }

    final void cancelMenuTimer() {
        if (menuHideTimer != null)
            menuHideTimer.cancel();
    }

    /**
     * Servers with 3.75 support get virtual keys and text through inputController. Older servers
     * get sendKey("Desktop", n) codes 0 to 6 and sendText for text.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        boolean passThruKey = false;
        String key = null;
        int keyCode = 0;
        // Read once per event; it decides between the KeyComboSender path and the older "Desktop"
        // code path for every key below.
        boolean v375 = app2.supportsVersion375();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            keyCode = event.getKeyCode();

            switch (keyCode) {
                // Menu, back and home are never sent to the server; they go to the default
                // dispatch and from there to the activity's own handlers.
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_HOME:
                    passThruKey = true;
                    break;

                // Volume keys are sent through sendKey(int) with profileId as the target, on every
                // server version. They are consumed, so the device volume does not change.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    sendKey(1000);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    sendKey(1001);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    if (v375)
                        inputController.sendKey(VirtualKey.Enter);
                    else
                        connection.sendKey("Desktop", 0);
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_DEL:
                    if (v375) {
                        inputController.sendKey(VirtualKey.Back);
                        handled = true;
                    } else {
                        connection.sendKey("Desktop", 1);
                        handled = true;
                    }
                    break;

                // On servers without 3.75 support nothing is sent, but the key is still consumed.
                case KeyEvent.KEYCODE_FORWARD_DEL:
                    if (v375) {
                        inputController.sendKey(VirtualKey.Del);
                    }
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    if (v375) {
                        inputController.sendKey(VirtualKey.Up);
                        handled = true;
                    } else {
                        connection.sendKey("Desktop", 3);
                        handled = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (v375)
                    {
                        inputController.sendKey(VirtualKey.Right);
                        handled = true;
                    }
                    else {
                        connection.sendKey("Desktop", 6);
                        handled = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (v375) {
                        inputController.sendKey(VirtualKey.Left);
                        handled = true;
                    } else {
                        connection.sendKey("Desktop", 5);
                        handled = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (v375) {
                        inputController.sendKey(VirtualKey.Down);
                        handled = true;
                    } else {
                        connection.sendKey("Desktop", 4);
                        handled = true;
                    }
                    break;

                case KeyEvent.KEYCODE_SPACE:
                    if (v375) {
                        inputController.sendKey(VirtualKey.Space);
                        handled = true;
                    } else {
                        connection.sendKey("Desktop", 2);
                        handled = true;
                    }
                    break;

            }

            // Keys that are neither mapped nor pass-through are sent as their Unicode character.
            // Keys without one (Unicode 0, such as Shift) send nothing and reach the default
            // dispatch.
            if (!handled && !passThruKey) {// not a function key but we still
                // need to send the special
                // characters
                key = null;

                // Any exception while reading the character is swallowed; key then stays null and
                // the event goes to the default dispatch.
                try {
                    if (event.getUnicodeChar() != 0)
                        key = String.valueOf((char) event.getUnicodeChar());
                } catch (Exception e) {
                }

                if (key != null && key.length() > 0) {
                    if (v375)
                        inputController.sendText(key);
                    else
                        connection.sendText("Desktop", key);
                    handled = true;
                }
            }

        } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            key = event.getCharacters();
            handled = true;
            if (key != null) {
                if (v375)
                    inputController.sendText(key);
                else
                    connection.sendText("Desktop", key);
            }

        }

        // Key-up events, and key-down events that sent nothing, go to the default dispatch.
        if (!handled) {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Media, keyboard, menu and profile-switch callbacks from ProfileControlsListener do nothing
     * in the desktop profile.
     */
    @Override
    public final void setMediaTitle(String title) {
    }

    @Override
    public final void setMediaArtist(String subtitle) {
    }

    @Override
    public final void setMediaButtons(int[] commands, boolean enabled) {
    }

    @Override
    public final void openKeyboard() {
    }

    /**
     * value becomes the layout flag and the landscape value. The display is released before the
     * orientation request so onConfigurationChanged can reinitialize the panel against the new
     * size.
     */
    @Override
    public final void setLandscape(boolean value) {
        requestedLandscape = value;
        landscape = value;
        connection.removeListener(panel);
        orientationChangePending = true;
        setOrientation(value);

        // Offline mode makes onResume and onActivityResult return early, so the panel is not
        // re-registered or reattached during the switch.
        app2.setOfflineMode(true);
        app2.setLocked(value);

    }

    /**
     * The menu is shown and focused whatever value is. value only decides whether the fade timer
     * restarts, and a true value restarts the countdown from zero.
     */
    @Override
    public final void setMenuVisible(boolean value) {
        menuVisible = value;
        // The background becomes grey (85, 85, 85) at alpha 187, a little over 73 percent opaque.
        menuAlpha = 187;
        desktopMenuGrid.setBackgroundColor(Color.argb(menuAlpha, 85, 85, 85));
        desktopMenuGrid.setVisibility(View.VISIBLE);
        desktopMenuGrid.requestFocus();

        if (value) {
            if (menuHideTimer == null) {
                startMenuTimer();
            } else {
                cancelMenuTimer();
                startMenuTimer();
            }
        }

    }

    /**
     * The order is: mark the next pause to be ignored, stop the desktop stream, take the default
     * back action, and then, for home-screen launches only, close the connection.
     */
    @Override
    public final void closeProfile() {
        setIgnoreNextPause(true);
        connection.stopDesktop();
        super.onBackPressed();

        if (profileVisible)
            connection.close(true);
    }

    @Override
    public final void closeKeyboard() {
        inputFocused = false;

    }

    @Override
    public final void setMediaPaused() {
    }

    @Override
    public final void setMediaPlaying() {
    }

    @Override
    public final void showMenu(ProfileMenu menu) {
    }

    @Override
    public final boolean openProfile(String name, boolean checked) {
        return false;
    }

    @Override
    public final void onStopConnection() {
    }

    /**
     * In the IDLE state, or before inputController exists, back hides the soft keyboard and leaves
     * the activity. In any other state the first back only closes the input menus, and a second
     * back leaves.
     */
    @Override
    public void onBackPressed() {
        if (inputController == null || inputController.getState() == ControlState.IDLE) {
            setIgnoreNextPause(true);
            if (panel != null) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(panel.getWindowToken(), 0);
            }
            inputFocused = false;
            // Only home-screen launches close the connection on exit.
            if (profileVisible)
                connection.close(true);
            super.onBackPressed();
        } else {
            closeInputMenus();
        }

    }

    public final void expandMenu() {

        // The current orientation selects the 8-column landscape menu: the launch orientation, or
        // the runtime flag once setLandscape has run.
        if (requestedLandscape || landscape)
            desktopMenuGrid.setNumColumns(8);
        else
            desktopMenuGrid.setNumColumns(4);

        // Wrap-content params aligned to the parent's right edge replace the fixed one-row width
        // that collapseMenu set.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

        desktopMenuGrid.setLayoutParams(params);
        desktopMenuAdapter.hideExpandButton();

        desktopMenuGrid.setVisibility(View.VISIBLE);
        desktopMenuGrid.requestFocus();

    }

    @Override
    public void openOptionsMenu() {
        // On screens larger than SCREENLAYOUT_SIZE_LARGE, the whole screenLayout value is
        // temporarily replaced with LARGE while the base class opens the menu, and then restored.
        // The size and any other bits packed into it, such as the long-screen flags, are kept and
        // put back.
        Configuration config = getResources().getConfiguration();
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returns early when offline or before any panel exists; settingsOpen then stays set, and
        // onResume keeps returning early.
        if (app2.isOfflineMode() || panel == null)
            return;

        // Codes 4 and 5 come from openDesktopSettings and openMouseSettings. Both clear
        // settingsOpen and rebuild the panel with fresh parameters; other codes are ignored.
        switch (requestCode) {
            case 4:
                settingsOpen = false;
                attachPanel();
                break;
            case 5:
                settingsOpen = false;
                attachPanel();
                break;
        }
    }

    /**
     * startingSetupWizard must not be null, because it is unboxed in the if test below. Input
     * menus are reset first, so the dialog opens over a cleared input state.
     */
    void showSetupDialog(Boolean startingSetupWizard) {
        resetInputState();
        View view = View.inflate(this, R.layout.dialog_desktop_setup, null);

        TextView commonControlstv = (TextView) view
                .findViewById(R.id.textViewCommonControls1);
        commonControlstv.setText("\u2022 " + commonControlstv.getText());

        commonControlstv = (TextView) view
                .findViewById(R.id.textViewCommonControls2);
        commonControlstv.setText("\u2022 " + commonControlstv.getText());

        commonControlstv = (TextView) view
                .findViewById(R.id.textViewCommonControls3);
        commonControlstv.setText("\u2022 " + commonControlstv.getText());

        TextView otherSettingstv = (TextView) view
                .findViewById(R.id.textViewChangeDesktopSettings);
        otherSettingstv.setText("* " + otherSettingstv.getText());

        RadioButton rbMouseSettings = (RadioButton) view
                .findViewById(R.id.radio_desktop_mode_mouse);
        RadioButton rbTouchScreenSettings = (RadioButton) view
                .findViewById(R.id.radio_desktop_mode_touchscreen);

        // pref_desktop_mode "0", or a missing value, counts as mouse mode; any other value counts
        // as touchscreen.
        boolean wasMouseMode = prefs.getString("pref_desktop_mode", "0")
                .equals("0");

        // On the first run, mouse mode is always preselected. Otherwise the radio buttons reflect
        // the stored mode.
        if (startingSetupWizard) {
            rbMouseSettings.setChecked(true);
        } else if (wasMouseMode) {
            rbMouseSettings.setChecked(true);
        } else {
            rbTouchScreenSettings.setChecked(true);
        }

        // The dialog cannot be cancelled, so only OK closes it. Its listener gets the mouse radio
        // button, the previous mode and the first-run flag.
        new AlertDialog.Builder(this)
                .setTitle(R.string.setup_and_help)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DesktopModeClickListener(this, rbMouseSettings, wasMouseMode, startingSetupWizard)).show();
    }

    /**
     * Does nothing until both connection and profileId are set. The key is sent with profileId as
     * its target rather than "Desktop".
     */
    private void sendKey(int key) {
        if (connection != null && profileId != null) {
            connection.sendKey(profileId, key);
        }
    }
}
