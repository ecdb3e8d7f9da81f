/*
 * Holds process-wide state for the client: the connected device and its connection info, the
 * current network client, what the server reported about itself (version, name, platform,
 * features), licence flags, and several UI and reconnect flags. Activities read and write these
 * plain fields through getters and setters. A few values are static, so they can be reached
 * without the Application instance. When a network client is set, this object registers as its
 * reply listener and writes replies with code 3 to the network log. It also owns one lazily
 * created partial wake lock.
 */
package incendo.vectir.androidclient;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import incendo.vectir.network.Version;
import incendo.vectir.androidclient.profiles.ProfileItem;
import incendo.vectir.androidclient.profiles.controls.ProfileMenu;
import incendo.vectir.network.NetworkClient;
import incendo.vectir.network.ReplyListener;
import incendo.vectir.network.ConnectionInfo;
import incendo.vectir.network.Reply;
import incendo.vectir.network.model.DeviceInfo;

public class VectirApplication extends Application implements ReplyListener {
	
	/**
	 * Both flags are static and rewritten by every setLicenseInfo call: sessionActive is true only
	 * for a "free" licence, sessionSuspended only for "lite".
	 */
	private static boolean sessionActive = false;
	private static boolean sessionSuspended = false;
	private static ProfileMenu profileMenu = null;
	
	//UI modes; getDefaultMode() returns the active one
	public static int modeNone = 0;
	public static int modeFooter = 1;
	public static int modeSecondary = 2;
	public static int modeTertiary = 3;
	
	/**
	 * Thresholds compared against serverVersion by the supportsVersion methods; they are public,
	 * static and not final, so any caller can replace them.
	 */
	public static Version minVersion320 = new Version("3.2.0.0");
	public static Version minVersion330 = new Version("3.3.0.0");
	public static Version minVersion340 = new Version("3.4.0.0");
	public static Version minVersion350 = new Version("3.5.0.0");
	public static Version minVersion371 = new Version("3.7.1.0");
	public static Version minVersion375 = new Version("3.7.5.0");
	
	/**
	 * Created on first use by ensureWakeLock and reused afterwards, so acquire and release always
	 * act on the same lock.
	 */
	private PowerManager.WakeLock wakeLock;
	
	private DeviceInfo connection;
	private String sessionId; //Current sessionID
	
	private int connectionState;
	private int retryCount = 0;
	
	private boolean autoConnect = false;
	private boolean exiting;
	private ConnectionInfo connectionInfo;
	private Version minVersion310 = new Version("3.1.0.0");
	private NetworkClient networkService; //Current connection
	private Version serverVersion;
	private boolean paused = false;
	private boolean reconnecting = false;
	private ProfileItem profileSettings;
	private boolean offlineMode;
	private boolean locked;
	private String serverName;
	private static String serverFeatures;
	private String serverPlatform;
	private boolean connectionLost;
	private boolean connectionFailed;
	private static boolean profileListVersion3;
	private boolean fullVersion;
	private int trialDaysLeft;
	private boolean trialMessageShown;
	private boolean freeMessageShown;

	private long lastLaunchTime = System.currentTimeMillis() - 1500L;


	/**
	 * Lazily creates a partial wake lock, which keeps the CPU running while the screen may turn
	 * off; both acquire and release call this first, so wakeLock is never null after it.
	 */
	private void ensureWakeLock(){
		if (wakeLock == null){
			PowerManager pm = ((PowerManager)getSystemService(POWER_SERVICE));
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"Vectir");
		}
	}
	
	public final void acquireWakeLock(){
		ensureWakeLock();
		// No timeout is given, so the lock stays held until releaseWakeLock; with the platform's
		// default reference counting, each acquire needs its own release.
		wakeLock.acquire();
	}
	
	public final void releaseWakeLock(){
		ensureWakeLock();
		// Releasing a lock that is not held throws, so release is skipped then; any other failure
		// during release is swallowed, so callers never see an exception.
		if (wakeLock.isHeld()){
			try{
				wakeLock.release();
			}catch(Throwable ex){}
		}
	}

	public static void setProfileMenu(ProfileMenu menu) {
		profileMenu = menu;
	}

	public static void setSessionActive(boolean sessionActive2) {
		sessionActive = sessionActive2;
	}

	/**
	 * Returns the current value of modeNone; no field or argument selects another mode.
	 */
	public static int getDefaultMode() {
		return modeNone;
	}

	public static void setSessionSuspended(boolean b) {
		VectirApplication.sessionSuspended = b;
	}

	public static boolean isSessionActive() {
		return sessionActive;
	}

	public static boolean isSessionSuspended() {
		return sessionSuspended;
	}

	public static ProfileMenu getProfileMenu() {
		return profileMenu;
	}

	public static String getConfigStringW() {
		return "8WBjXNK4E33a9SvPlQnlSJqsarulp8+BwxInd6jI9wNNhQmAEQACKgCBIIMA8QACOAAFEQ";
	}

	public static String getConfigStringX() {
		return "E291F3C";
	}

	public static String getConfigStringY() {
		return "A85BF3";
	}

	public static String getConfigStringZ() {
		return "1af8-dac4-36c5";
	}

	public final void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public final boolean isAutoConnect() {
		return autoConnect;
	}

	public final void setServerVersion(Version serverVersion) {
		this.serverVersion = serverVersion;
	}

	public final Version getMinVersion310() {
		return minVersion310;
	}

	public final void setProfileSettings(ProfileItem profileSettings) {
		this.profileSettings = profileSettings;
	}

	public final ProfileItem getProfileSettings() {
		return profileSettings;
	}

	/**
	 * Called by DesktopProfilePanel once the fourth desktop frame has arrived; nothing else in the
	 * app waits for that moment, so there is no work to do here.
	 */
	public final void onDesktopReady() {
	}

	public final void setConnection(DeviceInfo device) {
		this.connection = device;
	}

	public final DeviceInfo getConnection() {
		return connection;
	}

	public final void setConnectionInfo(ConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	public final ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final boolean isPaused() {
		return paused;
	}

	/**
	 * Moves the reply listener from the old client to the new one, so replies from a replaced
	 * client no longer reach onReply; passing null only detaches.
	 */
	public final void setNetworkService(NetworkClient networkService) {
		if (this.networkService != null)
			this.networkService.removeListener(this);
		
		this.networkService = networkService;
		
		if (this.networkService != null)
			this.networkService.addListener(this);
	}

	public final NetworkClient getNetworkService() {
		return networkService;
	}

	public final boolean isReconnecting() {
		return reconnecting;
	}

	public final void setReconnecting(boolean reconnecting) {
		this.reconnecting = reconnecting;
	}

	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public final int getRetryCount() {
		return retryCount;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final boolean isOfflineMode() {
		return offlineMode;
	}

	public final void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	public final void setExiting(boolean exiting) {
		this.exiting = exiting;
	}

	public final boolean isExiting() {
		return exiting;
	}

	public final void setConnectionState(int connectionState) {
		this.connectionState = connectionState;
	}

	public final int getConnectionState() {
		return connectionState;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public final Version getServerVersion() {
		return serverVersion;
	}

	public final void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public static void setServerFeatures(String features) {
		serverFeatures = features;
	}

	public final void setServerPlatform(String serverPlatform) {
		this.serverPlatform = serverPlatform;
	}

	public final void setConnectionLost(boolean connectionLost) {
		this.connectionLost = connectionLost;
	}

	public final void setConnectionFailed(boolean connectionFailed) {
		this.connectionFailed = connectionFailed;
	}

	public static void setProfileListVersion3(boolean profileListVersion3) {
		VectirApplication.profileListVersion3 = profileListVersion3;
	}

	/**
	 * The licence info of the login reply is the only input of the licence state: "full", "free",
	 * "lite", or "trial" followed by the days left (e.g. "trial 30").
	 */
	public final void setLicenseInfo(String licenseInfo) {
		// Null or blank input yields a single empty word, so every flag becomes false and
		// trialDaysLeft 0; otherwise the trimmed text is split on runs of whitespace, e.g. " trial
		// 30 " gives ["trial", "30"].
		String[] parts = licenseInfo == null ? new String[] { "" } : licenseInfo.trim().split("\\s+");
		fullVersion = parts[0].equals("full");
		// Each call also overwrites the static session flags, so "full" or "trial" clears both of
		// them.
		setSessionActive(parts[0].equals("free"));
		setSessionSuspended(parts[0].equals("lite"));
		// "trial 30" gives 30, while "trial" alone or any other first word gives 0; a non-numeric
		// second word makes parseInt throw NumberFormatException.
		trialDaysLeft = parts[0].equals("trial") && parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
	}

	public final boolean isFullVersion() {
		return fullVersion;
	}

	public final int getTrialDaysLeft() {
		return trialDaysLeft;
	}

	public final boolean isTrialMessageShown() {
		return trialMessageShown;
	}

	public final void setTrialMessageShown(boolean trialMessageShown) {
		this.trialMessageShown = trialMessageShown;
	}

	public final boolean isFreeMessageShown() {
		return freeMessageShown;
	}

	public final void setFreeMessageShown(boolean freeMessageShown) {
		this.freeMessageShown = freeMessageShown;
	}

	/**
	 * A null serverVersion counts as supported; otherwise a compareTo result of zero or more means
	 * the server is at or above 3.4.0.0.
	 */
	public final boolean supportsVersion340() {
		if (serverVersion == null)
			return true;
		int value = serverVersion.compareTo(minVersion340);
		return (serverVersion == null || value >= 0) ? true : false;
	}

	public final boolean supportsVersion371() {
		if (serverVersion == null)
			return true;
		int value = serverVersion.compareTo(minVersion371);
		return (serverVersion == null || value >= 0) ? true : false;
	}

	public final boolean supportsVersion375() {
		if (serverVersion == null)
			return true;
		int value = serverVersion.compareTo(minVersion375);
		return (serverVersion == null || value >= 0) ? true : false;
	}

	/**
	 * The ComponentName only supplies this app's own package name, so the class name string does
	 * not affect the lookup; "unknown" is returned if the package manager cannot find the package.
	 */
	public final String getVersionName() {
		String result = "unknown";
		try {
			ComponentName comp = new ComponentName(this, "Incendo.Vectir.AndroidClient");
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			result = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return result;
		}
		return result;
	}

	/**
	 * Receives replies from the client set through setNetworkService. Only code 3 is acted on: its
	 * message is appended to the network log, with this Application as the context. Every other
	 * code is ignored.
	 */
	@Override
	public final void onReply(Reply reply) {
		switch (reply.getCode()){
			case 3:
				NetworkLog.appendLog(reply.getMessage(), this);
			break;
			default:
			break;
		}
	}
}
