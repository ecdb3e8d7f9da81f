/*
 * Drives SelectProfileActivity under Robolectric against a local server that each test starts on a
 * free port, covering the profile list, taps, dialogs, licence states, the profile cache and the
 * connection lifecycle. setUp starts the server and gives the shadow ActivityManager a running
 * task. Each test saves a DeviceInfo through saveServer and launches the activity with open or
 * listed. It then polls with waitFor, because replies come from the network off the main thread
 * and only take effect once the main looper runs. tearDown closes any network service, stops the
 * server and clears the licence info, which is static, so no state carries into the next test.
 */
package incendo.vectir.androidclient.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import incendo.vectir.androidclient.IapActivity;
import incendo.vectir.androidclient.MainActivity;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.settings.SettingsActivity;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.Reply;
import incendo.vectir.network.model.ConnectionType;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.ui.PopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The profile list and the connection it runs, against the stand-in PC server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SelectProfileActivityTest {
	/**
	 * JUnit creates a fresh folder for every test and deletes it afterwards, so each server starts
	 * with empty data.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private VectirApplication app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the operating system pick a free port; tests read the chosen one back with
		// server.getPort().
		server = new StandInServer(folder.newFolder("pc")).start(0);
		app = (VectirApplication) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// onPause asks for the top task (a real device always has this app's own)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, SelectProfileActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@After
	public void tearDown() {
		// The null check covers tests that never got as far as creating a network service.
		if (app.getNetworkService() != null) app.getNetworkService().close(false);
		server.stop();
		app.setLicenseInfo(null); // the free/lite state is static: it must not outlast a test that logged in free
	}

	private DeviceInfo saveServer(int port, int type) {
		DeviceInfo s = new DeviceInfo();
		s.deviceUuid = UUID.randomUUID();
		s.serialNumber = "Stand-in PC";
		s.host = "127.0.0.1";
		s.version = ConnectionType.IP;
		s.rssi = port;
		s.port = type;
		s.speed = 1;
		SettingsStorage.saveServer(s, app);
		return s;
	}

	/**
	 * Starts SelectProfileActivity for the saved server, identified only by the UUID string in the
	 * "serverId" extra. setup() takes the activity through create, start and resume. The
	 * controller is returned so tests can pause, resume or destroy the activity later.
	 */
	private ActivityController<SelectProfileActivity> open(DeviceInfo s, boolean shortcut) {
		Intent i = new Intent(app, SelectProfileActivity.class).putExtra("serverId", s.deviceUuid.toString());
		if (shortcut) i.putExtra("homeScreenLaunch", true);
		return Robolectric.buildActivity(SelectProfileActivity.class, i).setup();
	}

	/**
	 * Polls the condition for up to 15 seconds. Each round first advances the main looper's clock
	 * by 50 ms, so posted and delayed tasks run, and then sleeps 20 ms so background threads can
	 * progress. The condition is checked before the deadline, so a condition that becomes true on
	 * the final round still passes. Exceptions thrown by the callable propagate to the test.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/**
	 * The profiles field stays null until the list has arrived from the server, so a non-null
	 * value marks the point where the list can be asserted on.
	 */
	private SelectProfileActivity listed(DeviceInfo s) throws Exception {
		final SelectProfileActivity a = open(s, false).get();
		waitFor(() -> a.profiles != null);
		return a;
	}

	/**
	 * ProgressDialog is a subclass of AlertDialog, so it is tested first and read through its own
	 * shadow. Any other Dialog type fails the cast to AlertDialog.
	 */
	private static String message(Dialog d) {
		return d instanceof ProgressDialog ? shadowOf((ProgressDialog) d).getMessage().toString()
				: shadowOf((AlertDialog) d).getMessage().toString();
	}

	@Test
	public void listArrivesWithIconsHeaderAndTrialState() throws Exception {
		DeviceInfo s = saveServer(server.getPort(), ServerType.WIFI);
		SelectProfileActivity a = listed(s);

		assertEquals("Stand-in PC", ((TextView) a.findViewById(R.id.txtViewActivityHdr)).getText().toString());
		// The subheader must begin with the host followed by "(TCP".
		assertTrue(((TextView) a.findViewById(R.id.txtViewActivitySubHdr)).getText().toString().startsWith("127.0.0.1 (TCP"));
		assertNotNull(((android.widget.ImageView) a.findViewById(R.id.img_view_hdr)).getDrawable());
		// Once the list has arrived, the connecting dialog must no longer be showing.
		assertFalse(a.connectingDialog.isShowing());
		// grid by default; the trial adds "register server" at position 1 and toasts the days left
		GridView grid = (GridView) a.findViewById(R.id.grid_view_profiles);
		// Three cells means the server's two profiles plus the unlock item. The test expects that
		// item at position 1, which pushes the desktop profile to position 2.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Media Player", a.profiles.get(0).title);
		assertTrue(a.profiles.get(1).isUnlockItem);
		assertEquals(a.getString(R.string.register_server), a.profiles.get(1).title);
		// Under the server's default trial licence, the latest toast starts with the "there are"
		// text that reports the days left.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.there_are)));
		// A trial is not the full version.
		assertFalse(app.isFullVersion());
		// each icon was fetched and cached
		for (Object p : new ProfileCache(app).getProfiles(s.deviceUuid, false, true)) assertNotNull(((ProfileData) p).coverData);
	}

	@Test
	public void tappingProfilesOpensRemoteAndDesktopWithExtras() throws Exception {
		SelectProfileActivity a = listed(saveServer(server.getPort(), ServerType.WIFI));
		GridView grid = (GridView) a.findViewById(R.id.grid_view_profiles);

		// A null view is enough for the click. Idling the looper runs whatever the click posted
		// before the started intent is read.
		grid.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent remote = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ProfileActivity.class.getName(), remote.getComponent().getClassName());
		assertEquals("media-remote", remote.getStringExtra("profileId"));
		assertEquals("Media Player", remote.getStringExtra("profileName"));
		// The default here is true, so the check fails both when the extra is missing and when it
		// is set to true.
		assertFalse(remote.getBooleanExtra("landscape", true));

		// Position 2 is the desktop profile, because the unlock item sits at position 1.
		grid.performItemClick(null, 2, 0);
		Intent desktop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(DesktopProfileActivity.class.getName(), desktop.getComponent().getClassName());
		assertEquals("pc-desktop", desktop.getStringExtra("profileId"));
		// The default is false, so only an explicit true extra passes.
		assertTrue(desktop.getBooleanExtra("landscape", false));
	}

	@Test
	public void freeLicenceShowsAdAndNagsBeforeDesktop() throws Exception {
		// With a free licence from the server, the toast changes, a banner ad is added and the
		// unlock item takes the "unlock features" title.
		server.setLicence("free");
		SelectProfileActivity a = listed(saveServer(server.getPort(), ServerType.WIFI));
		assertEquals(a.getString(R.string.running_free), ShadowToast.getTextOfLatestToast());
		assertTrue(((RelativeLayout) a.findViewById(R.id.layout_ad_banner)).getChildAt(0) instanceof AdView);
		assertEquals(a.getString(R.string.unlock_features), a.profiles.get(1).title);

		((GridView) a.findViewById(R.id.grid_view_profiles)).performItemClick(null, 2, 0);
		// Tapping the desktop profile under a free licence shows fullVersionDialog instead of
		// opening the profile. Its "Try free" button starts out disabled.
		Button tryFree = (Button) a.fullVersionDialog.findViewById(R.id.btn_try_free);
		assertFalse(tryFree.isEnabled());
		// After the main looper's clock moves forward two seconds, the button must be enabled, so
		// the delay it waits for is at most that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(tryFree.isEnabled());
		tryFree.performClick();
		// "Try free" opens the desktop profile the dialog was shown for
		assertEquals(DesktopProfileActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// "Buy" opens the purchase screen on its buy page
		((GridView) a.findViewById(R.id.grid_view_profiles)).performItemClick(null, 2, 0);
		// The same dialog is shown again by the second tap, and this time "Buy now" is pressed.
		a.fullVersionDialog.findViewById(R.id.btn_buy_now).performClick();
		Intent buy = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(IapActivity.class.getName(), buy.getComponent().getClassName());
		// The default is 0, so the purchase screen must be asked for page 1 explicitly.
		assertEquals(1, buy.getIntExtra("startPage", 0));
	}

	@Test
	public void actionPopupMenuAndAutoload() throws Exception {
		DeviceInfo s = saveServer(server.getPort(), ServerType.WIFI);
		// The controller is kept so the activity can be paused later, which the autoload check
		// relies on.
		ActivityController<SelectProfileActivity> c = open(s, false);
		SelectProfileActivity a = c.get();
		waitFor(() -> a.profiles != null);

		GridView grid = (GridView) a.findViewById(R.id.grid_view_profiles);
		// The long-press listener is called directly for position 0, with the grid itself passed
		// as the view.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid, 0, 0);
		assertTrue(a.actionPopup.isShowing());
		// This action opens the about dialog for the first profile. Its version and author lines
		// are filled from the data the server sent.
		a.handleMenuAction(0, 2);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.version) + ": 1.0", ((TextView) about.findViewById(R.id.remote_version)).getText().toString());
		assertEquals(a.getString(R.string.author) + ": stand-in", ((TextView) about.findViewById(R.id.remote_author)).getText().toString());

		shadowOf(a).clickMenuItem(R.id.action_settings);
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// The layout preference is written before the settings result arrives. RESULT_OK makes the
		// activity switch from the grid to the list view.
		prefs.edit().putString("pref_layout", "1").commit();
		shadowOf(a).receiveResult(settings, android.app.Activity.RESULT_OK, null);
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.list_view_profiles).getVisibility());
		// The help menu item must show a dialog that contains the shortcut help text.
		shadowOf(a).clickMenuItem(R.id.action_help);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_shortcut_body));

		// the last opened profile comes up by itself next time
		a.handleMenuAction(0, 0);
		// The activity is paused after a profile has been opened, and autoload is turned on only
		// afterwards. The next listing should then start that profile with no tap.
		c.pause();
		prefs.edit().putBoolean("pref_autoload_remote", true).commit();
		SelectProfileActivity next = listed(s);
		// The first activity the new screen starts must be the remembered media remote.
		assertEquals("media-remote", shadowOf(next).getNextStartedActivityForResult().intent.getStringExtra("profileId"));
	}

	@Test
	public void actionPopupIsCentredOnTheLongPressedCell() throws Exception {
		SelectProfileActivity a = listed(saveServer(server.getPort(), ServerType.WIFI));
		GridView grid = (GridView) a.findViewById(R.id.grid_view_profiles);
		// getChildAt only works once the grid has laid out its cells, which happens during setup.
		View cell = grid.getChildAt(2);
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 2, 2);
		int[] at = new int[2];
		cell.getLocationOnScreen(at);
		// The cell must lie away from the left edge, so the centring check cannot pass just
		// because both values are zero.
		assertTrue(at[0] > 0);
		// Reflection reads the private popupWindow field of PopupMenu. Renaming that field breaks
		// this test.
		Field f = PopupMenu.class.getDeclaredField("popupWindow");
		f.setAccessible(true);
		View content = ((PopupWindow) f.get(a.actionPopup)).getContentView();
		// The layout params of the popup's root view hold the window position it was shown at.
		WindowManager.LayoutParams shown = (WindowManager.LayoutParams) content.getRootView().getLayoutParams();
		// For example, with x at 100 and a measured width of 80, the centre is 140, and that must
		// fall inside the cell's horizontal span.
		int centre = shown.x + content.getMeasuredWidth() / 2;
		assertTrue(centre >= at[0] && centre <= at[0] + cell.getWidth());
	}

	@Test
	public void cacheIsReusedAndWipedWhenTheAppVersionChanges() throws Exception {
		DeviceInfo s = saveServer(server.getPort(), ServerType.WIFI);
		listed(s);
		ProfileCache cache = new ProfileCache(app);
		// After one listing, excludeStored is expected to return nothing for the cached profiles.
		assertTrue(cache.excludeStored(cache.getProfiles(s.deviceUuid, false, true)).isEmpty());

		// A stale cache version is stored. Starting the activity, even with an unknown serverId,
		// must then empty the cache and write the app's current version name.
		prefs.edit().putString("profileCacheVersion", "0.9").commit();
		Intent i = new Intent(app, SelectProfileActivity.class).putExtra("serverId", UUID.randomUUID().toString());
		Robolectric.buildActivity(SelectProfileActivity.class, i).setup();
		assertTrue(cache.getProfiles(s.deviceUuid, false, true).isEmpty());
		assertEquals(app.getVersionName(), prefs.getString("profileCacheVersion", null));
	}

	@Test
	public void serverShortcutOpensItsProfileList() throws Exception {
		// The home-screen flag must not stop the list from loading in full.
		SelectProfileActivity a = open(saveServer(server.getPort(), ServerType.WIFI), true).get();
		waitFor(() -> a.profiles != null);
		assertEquals(3, a.profiles.size());
	}

	@Test
	public void serverShortcutForADeletedServerExplainsAndExits() {
		// This record is never saved, so the shortcut points at a server that no longer exists.
		DeviceInfo gone = new DeviceInfo();
		gone.deviceUuid = UUID.randomUUID();
		SelectProfileActivity a = open(gone, true).get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.shortcut_server_deleted), shadowOf(d).getMessage().toString());
		// Pressing OK on the explanation must close the activity.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void serverOlderThanTheMinimumIsRefused() throws Exception {
		// Reports a server version that the client must reject.
		server.setVersion("3.0.0.0");
		final SelectProfileActivity a = open(saveServer(server.getPort(), ServerType.WIFI), false).get();
		// Other alert dialogs, including the connecting ProgressDialog, can appear first, so the
		// wait matches on the "server version" title.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& a.getString(R.string.server_version).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("3.1.0.0"));
		// After the refusal, the network service must have stopped.
		assertFalse(app.getNetworkService().isRunning());
	}

	@Test
	public void retriesShowProgressThenTheErrorDialog() throws Exception {
		// Binding to port 0 and closing the socket at once yields a port with nothing listening,
		// so every connection attempt fails.
		ServerSocket free = new ServerSocket(0);
		int closed = free.getLocalPort();
		free.close();
		final SelectProfileActivity a = open(saveServer(closed, ServerType.WIFI), false).get();
		// The progress text must report attempt 1 of 1 before the error appears.
		waitFor(() -> message(ShadowDialog.getLatestDialog()).contains(a.getString(R.string.attempt) + " 1 " + a.getString(R.string.of) + " 1"));
		// The error counts as shown once the latest dialog is something other than the connecting
		// dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != a.connectingDialog);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.server_connection), shadowOf(error).getTitle().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancellingTheConnectingDialogLeaves() {
		SelectProfileActivity a = open(saveServer(server.getPort(), ServerType.WIFI), false).get();
		// Pressing the connecting dialog's negative button cancels the connection.
		a.connectingDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(app.isExiting()); // the app-wide "leaving" flag
	}

	@Test
	public void wrongPasswordIsReportedThenOpenConnectsAgain() throws Exception {
		// The server demands a password that the saved record does not supply.
		server.setPassword("secret");
		DeviceInfo s = saveServer(server.getPort(), ServerType.WIFI);
		ActivityController<SelectProfileActivity> c = open(s, false);
		final SelectProfileActivity a = c.get();
		// ProgressDialog is excluded because it is also an AlertDialog, and only the password
		// alert that follows it is wanted here.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(a.getString(R.string.password_fail), message(ShadowAlertDialog.getLatestAlertDialog()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// The first activity is fully destroyed before the second phase begins.
		c.pause().stop().destroy();

		// the password put right, Open on the main screen logs in and lists
		server.setPassword(null);
		s.locked = true;
		SettingsStorage.saveServer(s, app);
		prefs.edit().putBoolean("eulaAccepted", true).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_main_open).performClick();
		// The activity is built from the exact intent that MainActivity started.
		final SelectProfileActivity again = Robolectric.buildActivity(SelectProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> again.profiles != null);
		assertFalse(again.isFinishing());
	}

	@Test
	public void lostConnectionReconnectsOrSaysSo() throws Exception {
		SelectProfileActivity a = listed(saveServer(server.getPort(), ServerType.WIFI));
		// The service is closed first, and then the "ConnectionLost" reply is delivered by hand,
		// just as a real drop would arrive.
		app.getNetworkService().close(false);
		a.onReply(new Reply(9, "ConnectionLost"));
		shadowOf(Looper.getMainLooper()).idle();
		// auto-reconnect is on by default: connecting again
		assertTrue(a.connectingDialog.isShowing());
		waitFor(() -> !a.connectingDialog.isShowing());

		// With auto-reconnect off, the same loss must show the "connection lost" message instead
		// of reconnecting.
		prefs.edit().putBoolean("pref_auto_reconnect", false).commit();
		app.getNetworkService().close(false);
		a.onReply(new Reply(9, "ConnectionLost"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.connection_lost_mssg), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void stayingConnectedInTheBackgroundUntilTheLimit() throws Exception {
		// Staying connected is turned on with a background limit of zero, so the first check made
		// in the background should disconnect.
		prefs.edit().putBoolean("pref_stay_connected", true).putString("pref_background_disconnect_time", "0").commit();
		DeviceInfo s = saveServer(server.getPort(), ServerType.WIFI);
		ActivityController<SelectProfileActivity> c = open(s, false);
		waitFor(() -> c.get().profiles != null);
		// Pausing must leave the service running at first.
		c.pause();
		assertTrue(app.getNetworkService().isRunning());
		// the limit is checked when a reply arrives: the keep-alive ping's answer is one
		waitFor(() -> !app.getNetworkService().isRunning());
	}

	@Test
	public void screenOffDefersTheReconnectUntilScreenOn() throws Exception {
		ActivityController<SelectProfileActivity> c = open(saveServer(server.getPort(), ServerType.WIFI), false);
		waitFor(() -> c.get().profiles != null);
		c.pause();
		// Without the stay-connected setting, pausing stops the service.
		assertFalse(app.getNetworkService().isRunning());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog reference is captured, so that any new connection attempt can be detected by
		// a change of instance.
		ProgressDialog before = c.get().connectingDialog;
		c.resume();
		// A resume while the screen is off must not start a new connection.
		assertSame(before, c.get().connectingDialog);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// Screen-on must start the deferred reconnect, which creates a new connecting dialog.
		assertNotSame(before, c.get().connectingDialog);
		waitFor(() -> app.getNetworkService().isRunning());
	}

	@Test
	public void wifiOffIsSwitchedOnAndBluetoothOffAsksToBeEnabled() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is off before the activity opens.
		wifi.setWifiEnabled(false);
		SelectProfileActivity a = open(saveServer(server.getPort(), ServerType.WIFI), false).get();
		// Opening a Wi-Fi server switches Wi-Fi back on, and an "enabling Wi-Fi" dialog is shown.
		assertTrue(wifi.isWifiEnabled());
		assertEquals(a.getString(R.string.enabling_wifi), message(ShadowDialog.getLatestDialog()));
		// No connection is attempted while Wi-Fi is still coming up.
		assertNull(a.connectingDialog);
		// Wi-Fi is up: the connection goes on by itself
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// After the broadcast that Wi-Fi is enabled, the list must arrive without any further
		// action.
		waitFor(() -> a.profiles != null);

		// With Bluetooth off, a Bluetooth server must make the activity ask the user to enable it,
		// using ACTION_REQUEST_ENABLE started for a result.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		SelectProfileActivity bt = open(saveServer(0, ServerType.BLUETOOTH), false).get();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(bt).getNextStartedActivityForResult().intent.getAction());
	}
}
