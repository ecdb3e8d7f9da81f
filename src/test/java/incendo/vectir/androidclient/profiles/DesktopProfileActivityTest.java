/*
 * Robolectric tests for the remote desktop screen, run against a local server that each test
 * starts on a free port. setUp copies System.out into a byte buffer so that lines the server
 * prints can be awaited with mark and seen. It also fakes a task list with the desktop activity on
 * top and saves a device record that points at the server. Tests reach the desktop through the
 * profile list, or through a home-screen shortcut intent. They then drive touches, menu keys and
 * hardware keys and wait for the matching server lines. tearDown closes the app's network service,
 * stops the server and clears the licence state, so a free login cannot leak into the next test.
 */
package incendo.vectir.androidclient.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Button;
import android.widget.RadioButton;

import incendo.vectir.androidclient.IapActivity;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.settings.DesktopSettingsActivity;
import incendo.vectir.androidclient.settings.MouseSettingsActivity;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.model.ConnectionType;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.Version;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.ui.ControlState;
import incendo.vectir.ui.KeyButton;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The remote desktop (issue 8), opened from the profile list of the stand-in PC server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopProfileActivityTest {
	/**
	 * A fresh temporary directory for each test, handed to the server as its folder.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private VectirApplication app;
	private DeviceInfo pc;
	/**
	 * Collects everything written to System.out during the test. Its size is the position that
	 * mark returns.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	/**
	 * The real standard output, saved here and restored in tearDown.
	 */
	private PrintStream stdout;

	@Before
	public void setUp() throws Exception {
		stdout = System.out;
		// Autoflush is on, so every write reaches the buffer at once and waiting loops see it
		// without delay.
		final PrintStream tee = new PrintStream(log, true);
		// Each byte goes to both the real stdout and the buffer, so output stays visible in the
		// console while tests search it.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			@Override public void write(int b) { stdout.write(b); tee.write(b); }
			@Override public void write(byte[] b, int o, int n) { stdout.write(b, o, n); tee.write(b, o, n); }
		}, true));
		// Port 0 lets the system pick a free port; getPort reports the one it chose.
		server = new StandInServer(folder.newFolder("pc")).start(0);
		app = (VectirApplication) RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, DesktopProfileActivity.class);
		// The activity manager shadow now reports one running task whose top activity is the
		// desktop screen.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		pc = new DeviceInfo();
		pc.deviceUuid = UUID.randomUUID();
		pc.serialNumber = "Stand-in PC";
		pc.host = "127.0.0.1";
		pc.version = ConnectionType.IP;
		pc.rssi = server.getPort();
		pc.port = ServerType.WIFI;
		pc.speed = 1;
		// The device record is saved so that the profile list and the shortcuts can look up this
		// server by its UUID.
		SettingsStorage.saveServer(pc, app);
	}

	@After
	public void tearDown() {
		// The network service can be null, for example when a test failed before any login
		// happened.
		if (app.getNetworkService() != null) app.getNetworkService().close(false);
		server.stop();
		app.setLicenseInfo(null); // the free/lite state is static: it must not outlast a test that logged in free
		System.setOut(stdout);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// The whole wait is limited to 15 s. Each pass runs 50 ms of main-looper time and then
		// sleeps 20 ms of real time, so the network threads can make progress.
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private int mark() {
		// Later searches start at this byte offset, so lines printed by earlier steps cannot
		// satisfy them.
		return log.size();
	}

	/** Waits until the stand-in printed a line containing text after position from; returns where it ends. */
	private int seen(final int from, final String text) throws Exception {
		waitFor(() -> log.toString().indexOf(text, from) >= 0);
		// Returns the offset just past the match. Chained calls therefore enforce order:
		// seen(seen(m, "A"), "B") passes only if B was printed after A.
		return log.toString().indexOf(text, from) + text.length();
	}

	private SharedPreferences prefs() {
		// The default preferences, where the desktop mode, the fade flag and the first-run flag
		// are kept.
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** The profile list connects (logs in) and lists. */
	private ActivityController<SelectProfileActivity> listed() throws Exception {
		Intent i = new Intent(app, SelectProfileActivity.class).putExtra("serverId", pc.deviceUuid.toString());
		ActivityController<SelectProfileActivity> list = Robolectric.buildActivity(SelectProfileActivity.class, i).setup();
		final SelectProfileActivity a = list.get();
		// profiles stays null until the login and the listing have both finished.
		waitFor(() -> a.profiles != null);
		return list;
	}

	/** The profile list connects and lists; a tap on the desktop gives the intent the list starts. */
	private Intent fromList() throws Exception {
		ActivityController<SelectProfileActivity> list = listed();
		SelectProfileActivity a = list.get();
		((GridView) a.findViewById(R.id.grid_view_profiles)).performItemClick(null, 2, 0);
		// The list starts the desktop for a result, so its intent comes from the for-result queue.
		Intent desktop = shadowOf(a).getNextStartedActivityForResult().intent;
		// The list is paused and stopped, as it would be behind the desktop, before the desktop
		// activity is built.
		list.pause().stop();
		return desktop;
	}

	/** Opens the desktop, picks the mode in the first-run setup dialog and waits for the first frame. */
	private ActivityController<DesktopProfileActivity> opened(boolean touchscreen) throws Exception {
		// The mark is taken before the activity is built, so the settings line sent during setup
		// is caught.
		int m = mark();
		ActivityController<DesktopProfileActivity> c = Robolectric.buildActivity(DesktopProfileActivity.class, fromList()).setup();
		AlertDialog setup = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(setup.isShowing());
		// Mouse mode is the default selection in the dialog, so only touchscreen mode needs the
		// radio changed.
		if (touchscreen) ((RadioButton) setup.findViewById(R.id.radio_desktop_mode_touchscreen)).setChecked(true);
		setup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final DesktopProfilePanel panel = c.get().panel;
		m = seen(m, "desktop settings");
		// Touchscreen mode is expected to send a second "desktop settings" line after the first,
		// and the chained call waits for it.
		if (touchscreen) seen(m, "desktop settings");
		// The test counts the desktop as open only once the panel holds a frame bitmap.
		waitFor(() -> panel.frameBitmap != null);
		return c;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A single-pointer event sent straight to onTouchEvent, skipping view dispatch. The down
		// time and the event time are the same.
		v.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void touch2(View v, int action, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// The second pointer needs its own id 1. Callers pass an action that carries pointer index
		// 1 for POINTER_DOWN and POINTER_UP.
		p[1].id = 1;
		MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
		a.x = x0;
		a.y = y0;
		b.x = x1;
		b.y = y1;
		// A two-pointer event with pointer count 2, x and y precision 1, and no meta state, button
		// state, device, flags or source.
		v.onTouchEvent(MotionEvent.obtain(t, t, action, 2, p, new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Taps the key shown at position i of a key grid: its touch handler sees down and up, then its click. */
	private static void key(GridView grid, int i) {
		// The key's view is built fresh from the adapter, not found on screen. Its tag holds the
		// KeyButton that tells whether the key is special.
		View v = grid.getAdapter().getView(i, null, grid).findViewById(R.id.btn_keyboard_key);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// Both kinds of key receive the down and up touches, but only keys that are not special
		// also receive performClick.
		if (!((KeyButton) v.getTag()).isSpecial()) v.performClick();
		// Runs whatever the key posted to the main thread before the caller checks state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void streamSettingsGoOutAndFramesAreDrawnWithTheCursor() throws Exception {
		int m = mark();
		DesktopProfileActivity a = opened(false).get();
		DesktopProfilePanel panel = a.panel;
		// mouse mode: hide the PC cursor, centre it, no extra compression; delay (int)(20 * 0.3) + 4
		assertTrue(log.toString().substring(m).contains("delay 10 flags [1, 1, 0]"));
		// the frame is the stand-in's screen with its pointer (screen centre) drawn yellow
		Bitmap frame = panel.frameBitmap;
		// At the frame's centre sits the PC pointer, drawn yellow.
		assertEquals(Color.YELLOW, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
		Bitmap shown = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		// onDraw is called directly into a bitmap of the frame's size, to check that the panel
		// shows the same pixel at the pointer.
		panel.onDraw(new Canvas(shown));
		assertEquals(Color.YELLOW, shown.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
		// the stream starts with the PC pointer's position: the first stroke moves on from there, not from 0,0
		assertEquals(new android.graphics.Point(frame.getWidth() / 2, frame.getHeight() / 2 + panel.yOffset), panel.inputController.getCursorPos());
		// the client's cursor (small grey circle) is drawn over the frame at the cursor position
		panel.inputController.setCursorPos(40, 60);
		// The cursor was moved to 40,60 on the line above.
		panel.onDraw(new Canvas(shown));
		// 48,68 is 8 px right of and below the cursor at 40,60, inside the grey circle, so the
		// pixel is 0xFF808080 instead of the frame's.
		assertEquals(0xFF808080, shown.getPixel(48, 68));
		// 70,90 is outside the circle, so the panel shows the frame's own pixel there.
		assertEquals(frame.getPixel(70, 90), shown.getPixel(70, 90));
	}

	@Test
	public void mouseAndTouchscreenGesturesReachThePc() throws Exception {
		DesktopProfilePanel panel = opened(false).get().panel;
		// The mark is taken after opening, so only output from the gestures is searched.
		int m = mark();
		// mouse mode: a relative move places the PC pointer, a tap clicks, a long press holds
		touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
		// Four moves, 80 ms apart, each 20 px right and 10 px down, ending at 180,140. Real sleeps
		// put real time between the events.
		for (int i = 1; i <= 4; i++) {
			Thread.sleep(80);
			touch(panel, MotionEvent.ACTION_MOVE, 100 + 20 * i, 100 + 10 * i);
		}
		touch(panel, MotionEvent.ACTION_UP, 180, 140);
		// Only the prefix of the POSITION line is matched, not the coordinates after it.
		seen(m, "POSITION 65523");
		// A down followed at once by an up is a tap.
		touch(panel, MotionEvent.ACTION_DOWN, 50, 50);
		touch(panel, MotionEvent.ACTION_UP, 50, 50);
		seen(m, "MOUSE 24579");
		touch(panel, MotionEvent.ACTION_DOWN, 60, 60);
		// A down with no up yet gives a line while the finger is held, and the later up gives
		// another.
		seen(m, "MOUSE 24580");
		touch(panel, MotionEvent.ACTION_UP, 60, 60);
		seen(m, "MOUSE 24581");
		// two fingers moving down scroll; spreading them apart zooms in, closing them zooms out
		int down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch2(panel, down, 100, 100, 150, 100);
		Thread.sleep(200);
		touch2(panel, MotionEvent.ACTION_MOVE, 100, 130, 150, 130);
		// Both fingers, 50 px apart, move 30 px down together, and the scroll line carries the
		// values 60,0.
		seen(m, "MOUSE 24582 60,0");
		touch2(panel, up, 100, 130, 150, 130);
		Thread.sleep(250);
		// The fingers start 10 px apart, spread to 140 px (60 to 200) to zoom in, then close to 80
		// px (90 to 170) to zoom out.
		touch2(panel, down, 100, 100, 110, 100);
		Thread.sleep(150);
		touch2(panel, MotionEvent.ACTION_MOVE, 60, 100, 200, 100);
		seen(m, "BUTTON 20484");
		Thread.sleep(150);
		touch2(panel, MotionEvent.ACTION_MOVE, 90, 100, 170, 100);
		seen(m, "BUTTON 20485");
		touch2(panel, up, 90, 100, 170, 100);
	}

	@Test
	public void touchscreenModeClicksDragsAndHoldsAtThePoint() throws Exception {
		int m = mark();
		DesktopProfilePanel panel = opened(true).get().panel;
		// Choosing touchscreen in the setup dialog stores "1" under pref_desktop_mode; the default
		// read here is "0".
		assertEquals("1", prefs().getString("pref_desktop_mode", "0"));
		// touchscreen: the PC cursor stays visible and is not centred
		assertTrue(log.toString().substring(m).contains("delay 10 flags [0, 0, 0]"));
		m = mark();
		Thread.sleep(350);
		touch(panel, MotionEvent.ACTION_DOWN, 30, 40);
		touch(panel, MotionEvent.ACTION_UP, 30, 40);
		// In touchscreen mode a tap sends its own coordinates, 30,40.
		seen(m, "POSITION 65531 30,40");
		touch(panel, MotionEvent.ACTION_DOWN, 50, 50);
		touch(panel, MotionEvent.ACTION_MOVE, 60, 60);
		// A move straight after the down reports the down point, 50,50, first.
		seen(m, "POSITION 65525 50,50");
		Thread.sleep(250);
		touch(panel, MotionEvent.ACTION_MOVE, 90, 80);
		// After the 250 ms pause, further moves are sent at their own position, 90,80.
		seen(m, "POSITION 65526 90,80");
		touch(panel, MotionEvent.ACTION_UP, 90, 80);
		touch(panel, MotionEvent.ACTION_DOWN, 70, 70);
		// Holding at 70,70 gives one line while the finger is down and another on release, both at
		// the touch point.
		seen(m, "POSITION 65533 70,70");
		touch(panel, MotionEvent.ACTION_UP, 70, 70);
		seen(m, "POSITION 65532 70,70");
	}

	@Test
	public void menuBarKeysActAndTheBarFades() throws Exception {
		// Fade is switched on before the desktop opens, so the bar's fade timing applies from the
		// start.
		prefs().edit().putBoolean("pref_desktop_menubutton_fade", true).commit();
		DesktopProfileActivity a = opened(false).get();
		GridView menu = a.desktopMenuGrid;
		ShadowActivity shadow = shadowOf(a);
		int m = mark();
		key(menu, 0);
		// Menu key 0 sets BASIC with the keyboard grid gone; key 1 sets EXTENDED with it shown.
		assertEquals(ControlState.BASIC, a.inputController.getState());
		assertEquals(View.GONE, a.keyboardGrid.getVisibility());
		key(menu, 1);
		assertEquals(ControlState.EXTENDED, a.inputController.getState());
		assertEquals(View.VISIBLE, a.keyboardGrid.getVisibility());
		key(menu, 2);
		seen(m, "POSITION 65524");
		key(menu, 3);
		seen(m, "BUTTON 20486 down");
		key(menu, 4);
		seen(m, "BUTTON 20487 down");
		key(menu, 5);
		seen(m, "MOUSE 24584");
		// overflow: the second row holds desktop settings, mouse settings and help
		key(menu, 6);
		// After key 6 the bar shows its second row, so positions 3 to 5 now mean other keys.
		key(menu, 3);
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(DesktopSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Request codes 4 and 5 tell the two settings screens' results apart.
		assertEquals(4, settings.requestCode);
		key(menu, 4);
		settings = shadow.getNextStartedActivityForResult();
		assertEquals(MouseSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(5, settings.requestCode);
		key(menu, 5);
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		// Help reopens the mode dialog, recognised by its mouse radio button.
		assertTrue(help.findViewById(R.id.radio_desktop_mode_mouse) != null && help.isShowing());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// close folds the bar to one expand key, which brings it back
		key(menu, 7);
		// Folded, the adapter holds only the expand key; tapping it restores all eight keys.
		assertEquals(1, menu.getAdapter().getCount());
		key(menu, 0);
		assertEquals(8, menu.getAdapter().getCount());
		// with fading on, the bar goes after 5 s and a touch brings it back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, menu.getVisibility());
		// A touch anywhere on the panel makes the bar visible again.
		touch(a.panel, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	@Test
	public void keyboardTextKeysControlRowGridAndVolume() throws Exception {
		DesktopProfileActivity a = opened(false).get();
		int m = mark();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// A letter is sent as extended text, wrapped in string-start and string-end markers.
		m = seen(m, "TEXT [EXTKEYS][STRSTART][a][STREND]");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		m = seen(m, "TEXT [EXTKEYS][ENTER]");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// The volume key is sent as a KEY command, not as text.
		m = seen(m, "KEY VolumeUp (1000)");
		// control-key row: Ctrl sticks until the next key; Alt+Tab holds Alt over further Tabs
		key(a.desktopMenuGrid, 1);
		GridView row = a.keyboardGrid;
		// In the keyboard row, 5 is Ctrl, 0 is Esc, 6 is Alt, 2 is Tab and 7 is the arrow key, as
		// the lines expected below show.
		key(row, 5);
		key(row, 0);
		m = seen(m, "TEXT [EXTKEYS][CTRLDOWN][ESC][CTRLUP]");
		key(row, 6);
		key(row, 2);
		m = seen(m, "TEXT [EXTKEYS][ALTDOWN][TAB]");
		key(row, 2);
		// A second Tab while Alt is still down sends Tab alone, without releasing Alt.
		m = seen(m, "TEXT [EXTKEYS][TAB]");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		m = seen(m, "TEXT [EXTKEYS][ALTUP]");
		// The chained searches require Alt to be released before the Enter that ended the hold is
		// sent.
		m = seen(m, "TEXT [EXTKEYS][ENTER]");
		// the arrow key swaps the soft keyboard for the navigation grid; Fn shows F1-F12 there
		key(row, 7);
		assertEquals(ControlState.ARROWS, a.inputController.getState());
		// Lets posted main-thread work run before the function grid's visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		GridView grid = a.functionKeyGrid;
		assertEquals(View.VISIBLE, grid.getVisibility());
		key(grid, 0);
		m = seen(m, "TEXT [EXTKEYS][HOME]");
		// Position 4 switches the grid to function keys, after which position 6 sends F1.
		key(grid, 4);
		key(grid, 6);
		m = seen(m, "TEXT [EXTKEYS][F1]");
		// servers before 3.7.5 get fixed key codes and plain text
		app.setServerVersion(new Version("3.7.0.0"));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		m = seen(m, "KEY Enter (0)");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
		seen(m, "TEXT b");
	}

	@Test
	public void keyWithoutCharacterSendsNothingAndIsNotConsumed() throws Exception {
		DesktopProfileActivity a = opened(false).get();
		int m = mark();
		// Shift alone produces no character, so dispatchKeyEvent returns false and sends nothing.
		assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT)));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		seen(m, "TEXT [EXTKEYS][STRSTART][a][STREND]");
		// The first TEXT line after the mark must be the one for A, which shows that Shift printed
		// no TEXT line.
		assertEquals(log.toString().indexOf("TEXT [EXTKEYS][STRSTART][a]", m), log.toString().indexOf("TEXT ", m));
	}

	@Test
	public void backClosesKeyGridsFirstAndSettingsReattachThePanel() throws Exception {
		ActivityController<DesktopProfileActivity> c = opened(false);
		DesktopProfileActivity a = c.get();
		// desktop settings: the panel is released on pause and attached again on return
		key(a.desktopMenuGrid, 6);
		// Key 6 then key 3 opens desktop settings from the overflow row.
		key(a.desktopMenuGrid, 3);
		ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		int m = mark();
		c.pause();
		// Pausing for the settings screen makes the server log that the client left the desktop.
		m = seen(m, "leave desktop");
		// The settings result is delivered before resume, in the same order as on a device.
		shadowOf(a).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
		c.resume();
		// After resume the desktop sends its settings to the server again.
		seen(m, "desktop settings");
		// Passes if either the app is exiting or the network service is still running after the
		// round trip.
		assertTrue(app.isExiting() || app.getNetworkService().isRunning());
		// back with the key grids up only closes them; the next back leaves
		key(a.desktopMenuGrid, 6);
		key(a.desktopMenuGrid, 1);
		assertEquals(View.VISIBLE, a.keyboardGrid.getVisibility());
		// The first Back only hides the keyboard grid and sets the state to IDLE; the activity
		// keeps running.
		a.onBackPressed();
		assertEquals(View.GONE, a.keyboardGrid.getVisibility());
		assertEquals(ControlState.IDLE, a.inputController.getState());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void olderServersGetThePlainHelpTextAndTouchscreenMode() throws Exception {
		// The server now reports a version older than 3.7.5.
		server.setVersion("3.7.0.0");
		Intent desktop = fromList();
		int m = mark();
		DesktopProfileActivity a = Robolectric.buildActivity(DesktopProfileActivity.class, desktop).setup().get();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = shadowOf(help).getMessage().toString();
		assertTrue(text.startsWith(a.getString(R.string.help_message_desktop_l1)));
		assertTrue(text.endsWith(a.getString(R.string.help_message_desktop_l7)));
		assertEquals(7, text.split("\n").length);
		// The older server forces touchscreen mode, stored as "1", and turns menu fading on.
		assertEquals("1", prefs().getString("pref_desktop_mode", "0"));
		assertTrue(prefs().getBoolean("pref_desktop_menubutton_fade", false));
		// The settings sent for the older server carry the touchscreen flags.
		seen(m, "delay 10 flags [0, 0, 0]");
	}

	/** A home-screen shortcut to the desktop of the saved stand-in PC; portrait unless landscape. */
	private Intent shortcut(UUID serverId, boolean landscape) {
		// The landscape extra is the string "true" or "false", not a boolean extra.
		return new Intent(app, DesktopProfileActivity.class).putExtra("homeScreenLaunch", true)
				.putExtra("serverId", serverId.toString()).putExtra("profileId", "pc-desktop")
				.putExtra("profileName", "Desktop").putExtra("homescreenLandscape", String.valueOf(landscape));
	}

	private DesktopProfileActivity launch(ActivityController<DesktopProfileActivity> c) {
		// Marks the first-run mode dialog as already shown, so only the shortcut's own dialogs
		// appear. The key is used exactly as spelled.
		prefs().edit().putBoolean("destkopSetupModeDisplayed", true).commit();
		return c.setup().get();
	}

	@Test
	public void shortcutChecksFullVersionGateAndServerOrientation() throws Exception {
		// deleted server, then a remote the server no longer lists: each dialog's OK leaves
		ActivityController<DesktopProfileActivity> c = Robolectric.buildActivity(DesktopProfileActivity.class, shortcut(UUID.randomUUID(), false));
		DesktopProfileActivity a = launch(c);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.shortcut_server_deleted), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		// The saved server, but its remote list has not been fetched and cached yet.
		a = launch(Robolectric.buildActivity(DesktopProfileActivity.class, shortcut(pc.deviceUuid, false)));
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.shortcut_remote_unavailable), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());

		// a free licence from the login to the list: the desktop is behind the full-version dialog
		server.setLicence("free");
		listed().pause().stop();
		app.getNetworkService().close(false);
		int m = mark();
		// Buy opens the purchase screen
		a = launch(Robolectric.buildActivity(DesktopProfileActivity.class, shortcut(pc.deviceUuid, false)));
		// With a free licence the shortcut launch shows the full-version dialog, and Buy starts
		// the purchase screen for request code 6.
		a.fullVersionDialog.findViewById(R.id.btn_buy_now).performClick();
		ShadowActivity.IntentForResult buy = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(IapActivity.class.getName(), buy.intent.getComponent().getClassName());
		assertEquals(6, buy.requestCode);
		// "Try free" counts down, then opens the desktop
		c = Robolectric.buildActivity(DesktopProfileActivity.class, shortcut(pc.deviceUuid, false));
		a = launch(c);
		Button tryFree = (Button) a.fullVersionDialog.findViewById(R.id.btn_try_free);
		assertFalse(tryFree.isEnabled());
		// Try free starts disabled with a one-second countdown in its label; two seconds of looper
		// time enable it.
		assertEquals(a.getString(R.string.try_free) + " (1)", tryFree.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(tryFree.isEnabled());
		tryFree.performClick();
		assertFalse(a.fullVersionDialog.isShowing());
		// The first details request for the shortcut's remote asks for portrait, landscape=0.
		m = seen(m, "profile details pc-desktop landscape=0");
		// the server wants its desktop in landscape: the screen turns and the panel starts again
		final DesktopProfileActivity turned = a;
		// The reply makes the activity request sensor landscape. Robolectric does not rotate by
		// itself, so the test then feeds in a landscape configuration.
		waitFor(() -> turned.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		Configuration landscape = new Configuration(a.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(landscape);
		// After the configuration change the details are requested again with landscape=1, and the
		// settings go out again.
		m = seen(m, "profile details pc-desktop landscape=1");
		seen(m, "desktop settings");
	}
}
