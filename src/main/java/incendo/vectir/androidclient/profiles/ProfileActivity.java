/*
 * Shows one remote profile on a ProfilePanel and forwards the user's input to the server through
 * the shared NetworkClient. onCreate reads the profile id, name and orientation from the launch
 * intent, and for home-screen launches it also checks the saved server and the cached profile.
 * onResume builds the two key grids once, then either starts the panel session through initPanel
 * or re-attaches an existing panel to the connection. dispatchKeyEvent sends keys to a
 * KeyComboSender or straight to the connection under the "Desktop" target, depending on
 * supportsVersion375. Media controls run in a MediaPlayerService that startMediaService starts,
 * binds and listens to, and closeSession tears down. The menu, another profile and the upgrade
 * screen are started with request codes 1 to 3, and onActivityResult resumes the panel and
 * restarts media after each one.
 */
package incendo.vectir.androidclient.profiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import incendo.utility.PhoneStateHandler;
import incendo.vectir.androidclient.FreeUpgradeActivity;
import incendo.vectir.androidclient.NetworkLog;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.VectirPowerActivity;
import incendo.vectir.androidclient.profiles.controls.ProfileMenu;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuItem;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.NetworkClient;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.ui.ControlState;
import incendo.vectir.ui.GridViewListener;
import incendo.vectir.ui.KeyComboSender;
import incendo.vectir.ui.KeyboardAdapter;
import incendo.vectir.ui.VirtualKey;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Profile Activity</br>
 * Shows a remote profile on the device and forwards user input to the server.
 */
public class ProfileActivity extends VectirPowerActivity implements ProfileControlsListener {
    /**
     * Read from the launch intent in onCreate. The menu extra uses it on older servers, and
     * createDisplayConfig uses it as both title and subtitle.
     */
    private String profileName = null;
    /**
     * Keys the server commands, the profile cache lookups, the application session id and the
     * phone state handler.
     */
    private String profileId = null;
    
    // network connection and ui
    NetworkClient connection = null;
    /**
     * Stays null until initPanel runs from onResume. openMenu, setLandscape and the menu branch of
     * onActivityResult dereference it without a check, so they may only run once the panel exists.
     */
    ProfilePanel profilePanel = null;
    // menu controling flags
    private boolean menuOpen = false;
	private boolean keyboardShown = false;
	private VectirApplication app3;
    /**
     * A value of -1 freezes this timestamp; otherwise every media action from the service
     * refreshes it.
     */
    private long lastActivityTime = 0;
    private ProfileMenu profileMenu;
	/**
	 * The orientation chosen at launch. onResume also uses it for the control grid's column count.
	 */
	private boolean landscape;
	/**
	 * setLandscape stores the requested orientation here, and onConfigurationChanged builds the
	 * new geometry from it.
	 */
	private boolean pendingLandscape;
	/**
	 * Set only by setLandscape, so the configuration change that follows rebuilds the panel once
	 * and then clears the flag.
	 */
	private boolean orientationChangePending;
	/**
	 * Copied from profileVisible in onCreate, so only home-screen launches close the connection
	 * and exit the app on back.
	 */
	boolean stopOnExit;
	private ProfileCache profileStore;
	
	/**
	 * Set once openProfile has found the target profile and started its activity.
	 */
	private boolean openingOtherProfile;
	private PhoneStateHandler phoneStateHandler;
	private TelephonyManager telephonyManager;
	final Handler handler = new Handler();
	Dialog dialog;
	private GridViewListener controlKeyboardGrid;
	GridViewListener functionKeyboardGrid;
	KeyboardAdapter controlKeyboardAdapter;
	private KeyboardAdapter functionKeyboardAdapter;
	/**
	 * Set to 1 whenever one of the full-version dialogs is shown.
	 */
	int dialogShown;
	boolean upgradeDismissed;
	Messenger mediaMessenger;
	private ServiceConnection mediaConnection;
	/**
	 * Media button commands from setMediaButtons. While this is null the media service is never
	 * started, and every restart path checks it first.
	 */
	private int[] commandTypes;
	private boolean triggeredPlayPause;
	/**
	 * Non-null after the first media start. closeSession stops the service through it but never
	 * clears it.
	 */
	private Intent mediaServiceIntent;
	boolean mediaRestarting;
	/**
	 * Set when the media notification is dismissed. From then on startMediaService returns at
	 * once, and turning the screen on no longer reconnects.
	 */
	boolean sessionClosed;
	private BroadcastReceiver eventReceiver;

	/**
	 * Created in onCreate around the connection read there. It sends keys and text to servers that
	 * support version 3.75.
	 */
	KeyComboSender keyboardController;
    /**
     * Constructor
     */
    public ProfileActivity() {
        super();
        // One receiver instance is kept, so the object registered in startMediaService is the same
        // one closeSession unregisters.
        this.eventReceiver = new ProfileBroadcastReceiver(this); 
    }
    
    /**
     * Handles an event broadcast by the media player service.
     * @param intent
     */
    void handleMediaEvent(Intent intent) {
        // Expects the broadcast to carry extras. The action key is the same one sendMediaEvent
        // uses for messages going to the service.
        String action = intent.getExtras().getString("MEDIA_PLAYER_ACTION_EVENT");
        // A dismissal ends the media session for the life of this activity. The connection is
        // dropped only when the activity is in the background and pref_stay_connected is off; the
        // panel is detached from the connection first.
        if ("action_dismissed".equals(action)) {
            if (this.inBackground && !prefs.getBoolean("pref_stay_connected", false) && this.connection != null) {
                this.connection.removeListener(this.profilePanel);
                this.disconnect();
            }
            this.sessionClosed = true;
            this.closeSession();
        } else if (this.profilePanel != null && action != null) {
            // Any other non-null action counts as user activity and is passed to the panel.
            if (this.lastActivityTime != -1L) {
                this.lastActivityTime = System.currentTimeMillis();
            }
            this.profilePanel.onMediaAction(action);
        }
    }
    
    /**
     * Sends a numeric command for this profile and does nothing without a connection or profile
     * id. The volume keys use it with 1000 for up and 1001 for down.
     */
    private void sendCommand(int command) {
        if((this.connection != null) && (this.profileId != null)) {
            this.connection.sendKey(this.profileId, command);
        }
    }
    
    /**
     * Shows the soft keyboard and runs the keyboard task after a short delay.
     */
    void showSoftInputDelayed() {
        // Calling restartInput before requestFocus makes the input method rebind to the panel.
        // ShowViewRunnable then runs 300 ms later on a new Handler tied to the calling thread's
        // looper.
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.restartInput(this.profilePanel);
        this.profilePanel.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        new Handler().postDelayed(new ShowViewRunnable(this), 300L);
    }
    
    /**
     * Opens the profile menu.
     * @param menu
     */
    void openMenu(ProfileMenu menu) {
        if(!menuOpen){
            // The media session is closed while the menu is open. onActivityResult restarts it for
            // code 1 when commandTypes is set. setIgnoreNextPause(true) comes before the activity
            // switch, as in the other paths here that start or finish an activity.
            this.closeSession();
            this.setIgnoreNextPause(true);
            // lock input until the menu closes
            this.profilePanel.setInputLocked(true);
            this.profileMenu = menu;
            // empty menu: clear the remaining components
            if((0 == this.profileMenu.getMenuType() )){
                this.profileMenu.setCurrentItem((ProfileMenuItem)null);
                this.profileMenu.setPath(new String[] {});
                this.profileMenu.setSavedItems((ArrayList<ProfileMenuItem>)null);
                this.profileMenu.setSubtitle((String)null);
            }
            
            // The extra is always named profile_name, even when it carries the id.
            Intent intent = new Intent(this, ProfileMenuActivity.class);
            // use the id to find the profile when supported
            if(this.app3.supportsVersion340()){
                intent.putExtra("profile_name", this.profileId);
            }else{
                intent.putExtra("profile_name", this.profileName);
            }
            // The menu object reaches ProfileMenuActivity through a static on VectirApplication,
            // not through the intent.
            VectirApplication.setProfileMenu(menu);
            this.menuOpen = true;
            startActivityForResult(intent, 1);
        }
    }
    
    /**
     * Sets the orientation on the device.
     * @param landscape
     */
    private void setOrientationLock(boolean landscape){
        // The sensor variants allow both landscape or both portrait rotations and are used from
        // API 9 upward. Older devices get the fixed orientation.
        if(landscape){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }else{
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }else{
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
    
    /**
     * Builds the panel geometry and stores it in the application before returning it. Callers pass
     * the landscape flag, so true reads the landscape dimensions. The title holds the id or the
     * name. For example, outside footer mode a 1080x1920 display with a 72 pixel status bar gives
     * a height of 1848, or 1920 when pref_fullscreen_remotes is on.
     */
    private ProfileItem createDisplayConfig(boolean landscape){
        // get display dimensions
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // build profile item holder
        ProfileItem ret = new ProfileItem();
        ret.title = this.profileName;
        ret.subtitle = this.profileName;
        // The title becomes the id for home-screen launches or when supportsVersion340 is true.
        // The subtitle always stays the name.
        if(this.profileVisible 
                || this.app3.supportsVersion340()){
            ret.title = this.profileId;
        }
        ret.landscape = landscape;
        // Footer mode takes its size from the connection info instead of the display. Portrait
        // swaps width and height, so a 1280x720 entry gives width 720 and height 1280, minus
        // FOOTER_HEIGHT while pref_bb_navbar is on (the default).
        if(VectirApplication.getDefaultMode() == VectirApplication.modeFooter){
            if(landscape){
                ret.width = this.app3.getConnectionInfo().width;
                ret.height = this.app3.getConnectionInfo().height;
            }else{
                ret.width = this.app3.getConnectionInfo().height;
                ret.height = this.app3.getConnectionInfo().width;
            }
            
            // subtract the navigation bar when it is enabled
            if(VectirApplication.getDefaultMode() == VectirApplication.modeFooter && prefs.getBoolean("pref_bb_navbar", true))
                ret.height -= ProfilePanel.FOOTER_HEIGHT;
        }else{
            ret.width = dm.widthPixels;
            ret.height = dm.heightPixels;
            if(!prefs.getBoolean("pref_fullscreen_remotes", false))
                ret.height -= this.getStatusBarHeight();
        }
        this.app3.setProfileSettings(ret);
        return ret;
    }
    
    /**
     * Starts the upgrade activity after closing the media session.
     */
    void startFreeUpgrade() {
        // Request code 3 later resumes the panel, marks the profile open and restarts media in
        // onActivityResult.
        this.closeSession();
        this.setIgnoreNextPause(true);
        this.startActivityForResult(new Intent(this, FreeUpgradeActivity.class), 3);
    }
    
    /**
     * Initialize and show the profile panel.
     */
    final void initPanel() {
        // get display dimensions
        ProfileItem profile = this.createDisplayConfig(this.landscape);
        // Needs the layout set in onCreate. The panel is added as a connection listener once here,
        // and later resumes remove it before adding it again.
        this.profilePanel = (ProfilePanel)this.findViewById(R.id.ProfileSurfaceView);
        android.support.v4.app.FragmentManager supportManager = this.getSupportFragmentManager();
        this.profilePanel.startSession(this.connection, profile, this, this.app3, supportManager);
        this.connection.addListener(this.profilePanel);
    }
    
    /**
     * Closes the media player session and releases the media service.
     */
    final void closeSession(){
        // The close event is sent while mediaMessenger is still set. The messenger is cleared only
        // at the end, after unbinding.
        this.sendMediaEvent("action_close", null);
        if(this.mediaServiceIntent != null){
            this.stopService(this.mediaServiceIntent);
        }
        if(this.eventReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    this.eventReceiver);
        }
        if(this.mediaConnection != null){
            // unbindService throws when the connection is not bound, for example on a second
            // closeSession. The exception is swallowed so the teardown finishes.
            try {
                this.unbindService(this.mediaConnection);
            } catch (Exception e) {
            }
        }
        this.mediaMessenger = null;
    }
    
	/**
	 * Hides the special keyboard grid
	 */	
	final void hideKeyboardGrid(){
		// Both grids are hidden whichever one was showing, and the key combo controller is reset
		// with them.
		this.keyboardShown = false;
		controlKeyboardGrid.setVisibility(View.INVISIBLE);
		functionKeyboardGrid.setVisibility(View.INVISIBLE);
		this.keyboardController.resetState();
	}

	private void startMediaService() {
	    if(this.sessionClosed)
	        return;
        // A new service connection object is created on every call, even when commandTypes is null
        // and nothing is bound.
        this.mediaConnection = new ProfileServiceConnection(this);
        
        if(this.commandTypes != null){
	        // Looks up the cached profile under the current server's device UUID to get its cover
	        // image. A missing entry sends a null icon.
	        ProfileData data = this.profileStore.findProfile(this.app3.getConnection().deviceUuid, this.profileId);
	        // load the service and pass a messenger
	        this.mediaServiceIntent = new Intent(this, MediaPlayerService.class);
	        this.mediaServiceIntent.putExtra("CommandTypes", this.commandTypes); 
	        this.mediaServiceIntent.putExtra("ProfileIcon", data != null ? data.coverData : null);
	        this.mediaServiceIntent.putExtra("TriggeredPlayPauseButton", this.triggeredPlayPause);
	        // The service is started as well as bound, so it runs independently of the binding
	        // until closeSession stops it.
	        this.startService(this.mediaServiceIntent);
	        // register for updates
	        LocalBroadcastManager.getInstance(this).registerReceiver(
	                this.eventReceiver,
	                new IntentFilter("incendo.vectir.androidclient.profiles.MediaPlayerService.NEW_EVENT"));
	        // bind to the media service
	        Intent intent = new Intent(this, MediaPlayerService.class);
	        // The same receiver is registered again on every start. closeSession unregisters it
	        // before the next start from onActivityResult.
	        this.bindService(intent, this.mediaConnection, Context.BIND_AUTO_CREATE);
        }
	}

	/**
	 * Shows the soft keyboard
	 */
	private void showKeyboard(){
		// The panel gets focus and then is shown with SHOW_FORCED through both toggleSoftInput and
		// showSoftInput.
		this.keyboardShown = true;
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.restartInput(this.profilePanel);
		this.profilePanel.requestFocus();
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		imm.showSoftInput(this.profilePanel, InputMethodManager.SHOW_FORCED);
		
		// Servers that pass supportsVersion375 also get the visible, focused control grid and the
		// controller state set from true. Others get only the soft keyboard, with the state set
		// from false.
		if (this.app3.supportsVersion375()) {
			controlKeyboardGrid.setVisibility(View.VISIBLE);
			controlKeyboardGrid.requestFocus();
			keyboardController.setStateFromFlag(true);
		} else {
			keyboardController.setStateFromFlag(false);
		}
	}
    
    @Override
    public final void showMenu(ProfileMenu menu) {
        // With neither an active nor a suspended session the menu opens at once. Otherwise the
        // full-version dialog is shown instead, and its buttons decide what happens next.
        if( !VectirApplication.isSessionActive() && !VectirApplication.isSessionSuspended()) {
            openMenu(menu);
        }
        else {        
            this.dialog = new Dialog(this);
            this.dialog.setContentView(R.layout.dialog_full_version_feature);
            this.dialog.setTitle(this.getString(R.string.full_version_title));
            // full version message
            TextView features = (TextView) this.dialog.findViewById(R.id.txtview_full_version_mssg);
            features.setText(this.getString(R.string.full_version_menu));
            // license message
            TextView lisenseInfo = (TextView) this.dialog.findViewById(R.id.txtview_license_mssg);
            // In modeNone the license text is replaced with the store purchase message. In other
            // modes the layout's text is kept.
            if(VectirApplication.getDefaultMode() == VectirApplication.modeNone){
                lisenseInfo.setText(this.getText(R.string.google_play_buy_full));
            }
            Button buyNow = (Button) this.dialog.findViewById(R.id.btn_buy_now);
            buyNow.setText(this.getString(R.string.buy_full_version).toString() + " *");
            buyNow.setOnClickListener(new PurchaseClickListener(this));
            Button cancel = (Button) this.dialog.findViewById(R.id.btn_try_free);
            // The try-free button starts disabled, and its listener is given the requested menu.
            cancel.setEnabled(false);
            cancel.setOnClickListener(new MenuItemClickListener(this, menu));
            // The free upgrade button appears only when getConnectionState() returns 3.
            if (this.app3.getConnectionState() == 3) {
                Button free_upgrade = (Button) this.dialog.findViewById(R.id.btn_free_upgrade);
                free_upgrade.setVisibility(View.VISIBLE);
                free_upgrade.setOnClickListener(new CancelClickListener(this));
            }
            this.dialog.show();
            this.dialogShown = 1;
            // The countdown task runs right after show, on the calling thread.
            this.closePanelTask.run();
        }
    }

    /**
     * A single TryFreeCountdown instance, shared by the menu dialog and the dialog for profiles
     * beyond the tenth.
     */
    Runnable closePanelTask = new TryFreeCountdown(this);
    
    /**
     * Does nothing when no messenger is bound, and any send failure is swallowed. The extra info
     * key is added only for non-null data.
     */
    private void sendMediaEvent(String action, String data){
        if(this.mediaMessenger != null){
            Bundle bundle = new Bundle();
            bundle.putString("MEDIA_PLAYER_ACTION_EVENT", action);
            if(data != null)
                bundle.putString("MEDIA_PLAYER_EXTRA_INFO", data);
            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.setData(bundle);
            try {
                this.mediaMessenger.send(msg);
            } catch (Exception e) {
                
            }
        }
    }
    
    /**
     * With pref_lockscreen_widgets off (it defaults to on) the commands are not stored, so no
     * later path starts media either.
     */
    @Override
    public final void setMediaButtons(int[] commands, boolean triggeredPlayPause) {
	    if(prefs.getBoolean("pref_lockscreen_widgets", true)){
	        this.commandTypes = commands;
	        this.triggeredPlayPause = triggeredPlayPause;
	        this.startMediaService();
	    }
    }
    
    @Override
    public final boolean openProfile(String profile, boolean fromSchedule) {
        // Returns false only when the profile is missing from the cache for the current server,
        // after an alert says so.
        boolean ret = true;
        this.setIgnoreNextPause(true);
        ProfileData data = this.profileStore.findProfile( this.app3.getConnection().deviceUuid, profile );
        if(data != null) {
        	this.closeSession();
        	this.openingOtherProfile = true;
        	Intent intent;
            // Entries of kind FOLDER open DesktopProfileActivity; every other entry opens another
            // ProfileActivity.
            if(data.position == ProfileKind.FOLDER) {
                // desktop
                intent = new Intent(this, DesktopProfileActivity.class);
            }
            else {
                // profile
                intent = new Intent(this, ProfileActivity.class);                
            }
            intent.putExtra("profileName", data.title);
            // A null key is replaced with an empty string in the cached object itself before it is
            // sent as profileId.
            if(data.key == null)
                data.key = "";
            intent.putExtra("profileId", data.key);
            // The entry's selected field is passed as the new activity's landscape flag.
            intent.putExtra("landscape", data.selected);
            this.startActivityForResult(intent, 2);
            // A scheduled open keeps this activity beneath the new one, so it stays to receive
            // request code 2. Other opens finish it at once.
            if(!fromSchedule)
            	finish();
        }
        else {
        	new AlertDialog.Builder(this)
                    .setTitle(R.string.remote_unavailable_title)
                    .setMessage(this.getString(R.string.sub_remote_unavailable))
                    .setPositiveButton(R.string.ok, new NoOpClickListener(this))
                    .show();
            ret = false;
        }
        
        return ret;
    }
    
    @Override
    public final void onScreenStateChanged(boolean screenOn){
        // Does nothing until a panel exists.
        if((this.profilePanel != null)){
            boolean persistant = prefs.getBoolean("pref_stay_connected", false);
            boolean mediaPlayerEnabled = prefs.getBoolean("pref_lockscreen_widgets", true);
            
            DeviceInfo server = this.app3.getConnection();
            // For example, the connecting text plus a space and the server's serial number, used
            // as both title and artist.
            String message = this.getString(R.string.connecting_to_server); 
            if(server != null)
                message += " " + server.serialNumber;
            
            // Screen off with pref_stay_connected off and widgets on drops the connection and
            // shows the connecting text on the media controls. With stay-connected on, the panel
            // is set to sequence 8. With both off, nothing happens.
            if(!screenOn){
                // screen off
                if(!persistant && mediaPlayerEnabled){
                    this.disconnect();
                    this.sendMediaEvent("action_set_title", message);
                    this.sendMediaEvent("action_set_artist", message);
                } else if(persistant) {
                    this.profilePanel.setSequence(8);
                }
            }else if(screenOn){
                // Reconnects only when widgets are on, the connection is not running, no reconnect
                // is in progress and the media session was not dismissed. Separately,
                // stay-connected puts the panel back to sequence 0.
                if(mediaPlayerEnabled && !this.connection.isRunning() 
                        && !this.reconnecting && !this.sessionClosed){
                    this.reconnect();
                    this.sendMediaEvent("action_set_title", message);
                    this.sendMediaEvent("action_set_artist", message);
                }
                if(persistant){
                    this.profilePanel.setSequence(0);
                }
            }
        }
    }
    
    @Override
    public final void onDisconnect() {
        if(this.profilePanel != null){
            this.profilePanel.pauseProfile();
        }
    }
    
    @Override
    public final void setMediaTitle(String title){
        this.sendMediaEvent("action_set_title", title);
    }
    
    @Override
    public final void setMediaArtist(String subtitle){
        this.sendMediaEvent("action_set_artist", subtitle);
    }
    
    @Override
    public final void setLandscape(boolean landscapeMode) {
        // The panel is detached from the connection, and the orientation request then brings
        // onConfigurationChanged, which starts a new panel session with the new geometry.
        this.pendingLandscape = landscapeMode;
        this.connection.removeListener(this.profilePanel);
        this.orientationChangePending = true;
        this.setOrientationLock(landscapeMode);
        this.app3.setOfflineMode(true);
        this.app3.setLocked(landscapeMode);
    }
    
    @Override
    public final void onDisconnected(){
        this.sendMediaEvent("action_close", null);
    }
    
    @Override
    public final void onStopConnection(){
        this.connection.removeListener(this.profilePanel);
    }
    
    /**
     * Sends key events to the server while a profile is active.<P>
     * Arrow, enter, space and delete keys are sent as navigation commands,
     * volume keys as volume commands and other keys as text.
     * Home, back and menu keys are dispatched normally.
     */     
    @Override 
    public boolean dispatchKeyEvent(android.view.KeyEvent event){
        // When a panel exists but its profile is not active, every key goes through normal
        // dispatch. A null panel still takes the forwarding branch below.
        boolean dispacthable = true;
        if((this.profilePanel != null 
                && !this.profilePanel.isProfileActive())){
            dispacthable = super.dispatchKeyEvent(event);
        }else{
            int aid = event.getAction();
            boolean consumed = false;
            boolean bubbleEvent = false; // consume the event by default
            if (aid == android.view.KeyEvent.ACTION_DOWN) {
                // Store the pressed key
                int keyCode = event.getKeyCode();
                String keyValue = null;
            
                // On supportsVersion375 servers each navigation key goes to keyboardController as
                // a VirtualKey. Otherwise it goes to the connection as a "Desktop" command: Enter
                // 0, Del 1, Space 2, Up 3, Down 4, Left 5, Right 6.
                switch (keyCode) {
                case android.view.KeyEvent.KEYCODE_DPAD_UP:
	            	if (this.app3.supportsVersion375()) {
	            		this.keyboardController.sendKey(VirtualKey.Up);
	            	} else {
	                	this.connection.sendKey("Desktop", 3);
	            	}
                	consumed = true;
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                	if (this.app3.supportsVersion375()) {
	            		this.keyboardController.sendKey(VirtualKey.Down);
	            	} else {
	                	this.connection.sendKey("Desktop", 4);
	            	}
                	consumed = true;
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
                	if (this.app3.supportsVersion375()) {
	            		this.keyboardController.sendKey(VirtualKey.Left);
	            	} else {
	                	this.connection.sendKey("Desktop", 5);
	            	}
                	consumed = true;
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
                	if (this.app3.supportsVersion375()) {
	            		this.keyboardController.sendKey(VirtualKey.Right);
	            	} else {
	                	this.connection.sendKey("Desktop", 6);
	            	}
                	consumed = true;
                    break;
                case android.view.KeyEvent.KEYCODE_VOLUME_DOWN:
	                // The volume keys bypass the keyboard controller on every server version and
	                // go out as profile commands through sendCommand.
	                this.sendCommand(1001);
                    consumed = true;
                    break;
                case android.view.KeyEvent.KEYCODE_VOLUME_UP:
	                this.sendCommand(1000);
                    consumed = true;
                    break;
                // Enter
                case android.view.KeyEvent.KEYCODE_ENTER:
	            	if (this.app3.supportsVersion375()) {
	            		this.keyboardController.sendKey(VirtualKey.Enter);
	            	} else {
                    	this.connection.sendKey("Desktop", 0);
	            	}
                    consumed = true;
                    break;
                // Back
                case android.view.KeyEvent.KEYCODE_DEL:
	            	if (this.app3.supportsVersion375()) {
	            		this.keyboardController.sendKey(VirtualKey.Back);
	            	} else {
	                	this.connection.sendKey("Desktop", 1);
	            	}
                    consumed = true;
                    break;
                // Delete
                case android.view.KeyEvent.KEYCODE_FORWARD_DEL:
	            	if (this.app3.supportsVersion375()) {
	            		this.keyboardController.sendKey(VirtualKey.Del);
	            	}
                    consumed = true;
                    break;
                // Menu, back and home skip the character fallback below and go to normal dispatch.
                case android.view.KeyEvent.KEYCODE_MENU:
                	bubbleEvent = true;
                    break;
                case android.view.KeyEvent.KEYCODE_BACK:
                case android.view.KeyEvent.KEYCODE_HOME:
                	bubbleEvent = true;
                    break;
                case android.view.KeyEvent.KEYCODE_SPACE:
                	if (this.app3.supportsVersion375()) {
                		this.keyboardController.sendKey(VirtualKey.Space);
                	} else {
                		this.connection.sendKey("Desktop", 2);
                	}
                    consumed = true;
                    break;
                }
                
                // Keys not handled above and not marked to bubble are sent as their Unicode
                // character. Keys without one (Unicode 0, such as Shift) send nothing and reach
                // the normal dispatch.
                if (!consumed && !bubbleEvent) {
                	keyValue = null;
                	try {
                		if (event.getUnicodeChar() != 0)
                			keyValue = String.valueOf((char)event.getUnicodeChar());
                    }
                	catch (Exception e) {
                		// nothing to do
                	}
                    // Store the key value and send it to the device
                    if(keyValue != null && keyValue.length() > 0) {
                    	// send the key or the entire word
                    	if (this.app3.supportsVersion375()) {
                    		this.keyboardController.sendText(keyValue);
                    	} else {
	                        this.connection.sendText("Desktop", keyValue);
                    	}
	                    consumed = true;
	                }
                }
            }
            else if(aid == android.view.KeyEvent.ACTION_MULTIPLE){
                String keyValue = event.getCharacters();
                if(keyValue != null){
                	if (this.app3.supportsVersion375()) {
                		this.keyboardController.sendText(keyValue);
                	}else{
                        // send the key or the entire word
                        this.connection.sendText("Desktop", keyValue);
                	}
                    consumed = true;
                }else{
                    consumed = true;
                }
            }
            
            // Key-up events, the menu, back and home keys and keys without a character reach the
            // normal dispatch here.
            if(!consumed){
                dispacthable = super.dispatchKeyEvent( event );
            }
        }
        // Holds the superclass result when the event was dispatched normally, and true when it was
        // consumed here.
        return dispacthable;
    }
    
    
    /**
     * Shows the control grid even for servers where showKeyboard left it hidden. The controller
     * state stays as showKeyboard set it.
     */
    public final void showKeyboardWithControls() {	
        this.showKeyboard();
        controlKeyboardGrid.setVisibility(View.VISIBLE);
    }
    
    @Override
    public final void closeProfile() {
        this.setIgnoreNextPause(true);
        this.finish();
    }
    
    /**
     * The inverse of the panel's input lock. Without a panel it does nothing.
     */
    final void setPanelEnabled(boolean enabled) {
        if (this.profilePanel != null)
            this.profilePanel.setInputLocked(!enabled);
    }
    
    /**
     * True from the first media start until the notification is dismissed. closeSession alone does
     * not make it false, because mediaServiceIntent keeps its value.
     */
    public final boolean isMediaActive(){
    	return (this.mediaServiceIntent != null && !this.sessionClosed); 
    }
    
    @Override
    public final void setMediaPlaying() {
    	this.sendMediaEvent("action_play", null);
    }
    
    @Override
    public final void setMediaPaused() {
    	this.sendMediaEvent("action_pause", null);
    }
    
    /**
     * Resumes the profile and the media service when a started activity returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All resume work is skipped when isExiting() returns true. Request codes: 1 menu, 2
        // another profile, 3 free upgrade, 4 media player.
        if(!this.app3.isExiting()){
            switch(requestCode){
            case 1:
                // reset flags for relaunching the menu.
                this.menuOpen = false;
                // Unlocks the input that openMenu locked, and relies on the panel openMenu
                // required.
                this.profilePanel.setInputLocked(false);
                this.profilePanel.resumeProfile();
                if(this.commandTypes != null){
                    // Each restart path sets mediaRestarting before calling startMediaService.
                    this.mediaRestarting = true;
                    this.startMediaService();
                }
                break;
            case 2:
                if(this.profilePanel != null){
                    this.profilePanel.resumeProfile();
                    // After another profile or the upgrade screen returns, the profile is marked
                    // open on the connection again.
                    this.connection.setProfileOpen(this.profileId, true);
                    if(this.commandTypes != null){
                        this.mediaRestarting = true;
                        this.startMediaService();
                    }
                    
                }
                break;
            case 3:
                if(this.profilePanel != null){
                    this.profilePanel.resumeProfile();
                    this.connection.setProfileOpen(this.profileId, true);
                    if(this.commandTypes != null){
                        this.mediaRestarting = true;
                        this.startMediaService();
                    }
                }
                break;
            case 4:
                // media player
                if(this.profilePanel != null
                        && this.commandTypes != null){
                    // Code 4 restarts only the media service, without resuming the panel.
                    this.mediaRestarting = true;
                    this.startMediaService();
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
	 * Hides the keyboard grid, or closes the profile when the keyboard is idle.
	 */
    @Override
    public void onBackPressed(){ 
        // close keyboard
    	if(this.keyboardController != null && this.keyboardController.getState() != ControlState.IDLE){
    		this.hideKeyboardGrid();
    	}
        // exit the activity
    	else {
            this.setIgnoreNextPause(true);
            // A shortcut start that failed its checks has neither a connection nor a panel.
            if(this.connection != null)
                this.connection.removeListener(this.profilePanel);
            if(this.profilePanel != null)
                this.profilePanel.stopTimers();
            // For home-screen launches the connection is closed and exitApp is called before the
            // activity finishes. Other launches keep the connection for the caller.
            if(this.stopOnExit){
                // disconnect from the server.
                if(this.connection != null)
                    this.connection.close(false);
                this.exitApp();
            }
            // The media session is closed before the superclass finishes the activity.
            this.closeSession();
            // finish the activity
            super.onBackPressed();
        }
    }

    @Override 
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Only orientation changes requested through setLandscape rebuild the panel. Other
        // configuration changes leave it as it is.
        if(this.orientationChangePending){
            this.orientationChangePending = false;
            // The geometry comes from pendingLandscape. The landscape field, which onResume uses
            // for grid columns, keeps its launch value.
            ProfileItem profile = this.createDisplayConfig(this.pendingLandscape);
            this.profilePanel = (ProfilePanel)this.findViewById(R.id.ProfileSurfaceView);
            android.support.v4.app.FragmentManager supportManager = this.getSupportFragmentManager();
            this.profilePanel.startSession(this.connection, profile, this, this.app3, supportManager);
        }
    }
    
	@Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.keyboardShown = false;
        this.orientationChangePending = false;
        NetworkLog.appendLog("Profile started", this);
        // The application context is cast to VectirApplication, which holds the shared connection
        // and session state for every method here.
        this.app3  = (VectirApplication) this.getApplicationContext();
        this.profileStore = new ProfileCache(this.getApplicationContext());
        // Find the profile name into the bundle 
        Bundle bundle = this.getIntent().getExtras();
        // homeScreenLaunch marks a shortcut start. It drives the server check below, the
        // id-as-title rule and stopOnExit. onPause clears it.
        this.profileVisible = bundle.getBoolean("homeScreenLaunch", false);
        this.profileName = bundle.getString("profileName");
        this.profileId = bundle.getString("profileId");
        this.app3.setSessionId(this.profileId);
        this.stopOnExit = this.profileVisible;
        
        if(this.profileVisible){
            // verify server id and available profiles
            this.app3.setExiting(false);
            
            // Shortcut launches must carry a serverId in UUID form, or UUID.fromString throws.
            UUID serverId = UUID.fromString(bundle.getString("serverId"));
            // build server params
            DeviceInfo info = SettingsStorage.getServer(serverId, this);
            // An unknown server sets finishing. A known server whose cache lacks this profile sets
            // restarting. onResume turns either flag into an exit dialog instead of the panel.
            if(info != null) {
                ProfileCache cache = new ProfileCache(this);
                if(cache.hasProfile(this.profileId, serverId)){
                    this.app3.setConnection(info);
                    this.setNetworkType(info.port);
                }else{
                    this.restarting = true;
                }
            }else{
                this.finishing = true;
            }
            // In either failure case any existing network service is detached from this activity,
            // closed and cleared on the application before this.connection is read.
            if((this.finishing || this.restarting) && this.app3.getNetworkService() != null){
                this.app3.getNetworkService().removeListener(this);
                this.app3.getNetworkService().close(false);
                this.app3.setNetworkService((NetworkClient)null);
            }
        }
        
        this.landscape = bundle.getBoolean("landscape", false);
        
        // overwrite with shortcut when needed
        if(this.profileVisible){
            // check if profile selected orientation differs from shortcut
            String overwrite = bundle.getString("homescreenLandscape");
            if(overwrite != null){
                // A shortcut's homescreenLandscape value overrides the launch flag, and only the
                // exact text "true" gives landscape.
                this.landscape = overwrite.equals("true");
            }
        }
        
        this.setOrientationLock(this.landscape);
        // Hide Android bar 
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // the un-needed activity bar
        // Falls back to the default shared preferences when the superclass has not set prefs.
        if(this.prefs == null)
            this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // look for remote fullscreen mode in settings panel to allow users controlled fullscreen
        if(this.prefs.getBoolean("pref_fullscreen_remotes", false))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.connection = this.app3.getNetworkService();
        // Built after the connection is read, so the controller wraps the same NetworkClient the
        // panel uses.
        this.keyboardController = new KeyComboSender(this.connection);
        this.keyboardController.setListener(new ProfileKeyboardModeListener(this));
        
        this.phoneStateHandler = new PhoneStateHandler();
        this.phoneStateHandler.setConnection(this.connection);
        this.phoneStateHandler.setProfileId(this.profileId);
        // Call state events go to a handler that holds the connection and profile id. onPause
        // switches them off with LISTEN_NONE and onResume turns them on again.
        this.telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        this.telephonyManager.listen(this.phoneStateHandler,  PhoneStateListener.LISTEN_CALL_STATE);
        this.setContentView(R.layout.profile);
        
        // With pref_prevent_sleep on, the screen stays on while this window is visible.
        if(this.prefs.getBoolean("pref_prevent_sleep", false)) {
        	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    @Override
    protected void onPause(){
        super.onPause();
        // The media session is closed on pause only when the app is exiting. Otherwise it keeps
        // running while the activity is in the background.
        if(this.app3.isExiting()){
            this.closeSession();
        }
        // Detach phone event listener
        if(this.telephonyManager != null){
        	this.telephonyManager.listen(this.phoneStateHandler, PhoneStateListener.LISTEN_NONE);
        }
        // Cleared on every pause, so resumes after the first take the plain initPanel path.
        // createDisplayConfig then uses the id as title only when supportsVersion340 is true.
        this.profileVisible = false;
        
        NetworkLog.appendLog("Profile paused", this);
        if(this.keyboardShown){
        }
    }
    
    
    @Override 
    public void onResume(){
        super.onResume();
        // The flags come from the shortcut checks in onCreate. Each shows an exit dialog and skips
        // all setup below.
        if(this.finishing){
			// dialog for serverdeleted
			AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
			builder.setTitle(R.string.server_deleted);
			builder.setMessage(getText(R.string.shortcut_server_deleted));
			builder.setPositiveButton(R.string.ok, new ServerDeletedExitListener(this));
			builder.show();
    	}else if(this.restarting){
    	    // dialog for an unavailable remote
    	    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
            builder.setTitle(R.string.remote_unavailable);
            builder.setMessage(getText(R.string.shortcut_remote_unavailable));
            builder.setPositiveButton(R.string.ok, new RemoteUnavailableExitListener(this));
            builder.show();
    	} else {
            NetworkLog.appendLog("Profile resumed", this);
            // The grids are built once, on the first resume that passes those checks.
            if(this.controlKeyboardGrid == null){
                // Init the grid view keyboards
                boolean landscape = this.landscape;
                this.controlKeyboardGrid = (GridViewListener) findViewById(R.id.grid_view_control_keyboard);
            	this.controlKeyboardGrid.setVisibility(View.INVISIBLE);
            	// The control row uses 8 columns in landscape and 4 in portrait. The navigation
            	// and function rows always use 6.
            	if (landscape) {
            		this.controlKeyboardGrid.setNumColumns(8);
            	}
            	else{
            		this.controlKeyboardGrid.setNumColumns(4);
            	}
            	// Gets the list of top controls from the static key lists
            	this.controlKeyboardAdapter = new KeyboardAdapter(this, KeyComboSender.createTopRow(), null);
            	this.controlKeyboardGrid.setAdapter(this.controlKeyboardAdapter);
            	this.controlKeyboardAdapter.setListener(new ControlKeyForwarder(this));
            	this.controlKeyboardGrid.setListener(new ControlGridBackAction(this));
            	
            	this.functionKeyboardGrid = (GridViewListener) findViewById(R.id.grid_view_funciton_keyboard);
            	this.functionKeyboardGrid.setVisibility(View.INVISIBLE);
            	this.functionKeyboardGrid.setNumColumns(6);
            	// Gets the lists of navigation and function controls
            	this.functionKeyboardAdapter = new KeyboardAdapter(this, KeyComboSender.createNavRow(), KeyComboSender.createFunctionRow());
            	this.functionKeyboardGrid.setAdapter(this.functionKeyboardAdapter);
            	this.functionKeyboardAdapter.setListener(new FunctionKeyForwarder(this));
            	this.functionKeyboardGrid.setListener(new FunctionGridBackAction(this));
			}

            if(!this.app3.isExiting()){
                // The first resume creates the panel. Later resumes remove and re-add it as a
                // listener so it is registered once, then set sequence 0.
                if(this.profilePanel == null){
                    if(!this.profileVisible){
                        this.initPanel(); 
                    }else{
                        // verify demo version limitations
                        if( !VectirApplication.isSessionActive() 
                                && !VectirApplication.isSessionSuspended()) {
                            this.initPanel();
                        }
                        else{
                            // selection index
                            int profileIndex = -1;
                            ArrayList<ProfileData> profiles = this.profileStore.getProfiles(this.app3.getConnection().deviceUuid, true, this.app3.supportsVersion340());
                            for(ProfileData data: profiles) {
                                if(data.key.equals(this.profileId))
                                    profileIndex = profiles.indexOf( data );
                            }
                            
                            if(profileIndex > 9){
                                // profile exceeds limitations 
                                this.dialog = new Dialog(this);
                                this.dialog.setContentView(R.layout.dialog_full_version_feature);
                                this.dialog.setTitle(this.getString(R.string.full_version_title));
                                // full version message
                                TextView features = (TextView) this.dialog.findViewById(R.id.txtview_full_version_mssg);
                                features.setText(this.getString(R.string.full_version_all_remotes));
                                this.upgradeDismissed = false;
                                // license message
                                TextView lisenseInfo = (TextView) this.dialog.findViewById(R.id.txtview_license_mssg);
                                if(VectirApplication.getDefaultMode() == VectirApplication.modeNone){
                                    lisenseInfo.setText(this.getText(R.string.google_play_buy_full));
                                }
                                
                                Button buyNow = (Button) this.dialog.findViewById(R.id.btn_buy_now);
                                buyNow.setText(this.getString(R.string.buy_full_version).toString() + " *");
                                buyNow.setOnClickListener(new PurchaseLinkClickListener(this));
                                Button cancel = (Button) this.dialog.findViewById(R.id.btn_try_free);
                                cancel.setEnabled(false);
                                // The try-free button starts disabled here as well, with its own
                                // dismiss-and-switch listener.
                                cancel.setOnClickListener(new DismissAndSwitchClickListener(this));
                                if (this.app3.getConnectionState() == 3) {
                                    Button free_upgrade = (Button) this.dialog.findViewById(R.id.btn_free_upgrade);
                                    free_upgrade.setVisibility(View.VISIBLE);
                                    free_upgrade.setOnClickListener(new DismissAndResetClickListener(this));
                                }
                                // closes the dialog and runs the auto close task
                                this.dialog.setOnDismissListener(new DialogDismissListener(this));
                                this.dialog.show();
                                this.dialogShown = 1;
                                this.closePanelTask.run();
                            }
                            else{
                                this.initPanel();
                            }
                        }
                    }
                }else{
                    this.profilePanel.setContext(this);
                    this.connection.removeListener(this.profilePanel);
                    this.connection.addListener(this.profilePanel);
                    this.profilePanel.setSequence(0);
                }
                
                // Re-registers the call state listener that onPause switched off.
                if(this.telephonyManager != null){
                    this.telephonyManager.listen(this.phoneStateHandler,  PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    }
    
    @Override
    public void onUserLeaveHint(){
        this.prefs.getBoolean("pref_stay_connected", false);
        super.onUserLeaveHint();
    }
    
    @Override
    public final void openKeyboard(){
        this.showKeyboard();
    }

	/**
	 * Hides both grids and resets the controller, the same step the back key takes while the
	 * keyboard is showing.
	 */
	@Override
	public final void closeKeyboard() {
		this.hideKeyboardGrid();
	}

	/**
	 * The visibility request is ignored in this activity.
	 */
	@Override
	public final void setMenuVisible(boolean visible) {
	}
}
