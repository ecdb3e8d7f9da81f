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
import android.widget.RadioButton;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.model.ConnectionType;
import incendo.vectir.network.model.ConnectionType2;
import incendo.vectir.network.model.DeviceInfo;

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
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The remote desktop (issue 8), opened from the profile list of the stand-in PC server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopProfileActivityTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private VectirApplication app;
	private DeviceInfo pc;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void setUp() throws Exception {
		stdout = System.out;
		final PrintStream tee = new PrintStream(log, true);
		System.setOut(new PrintStream(new java.io.OutputStream() {
			@Override public void write(int b) { stdout.write(b); tee.write(b); }
			@Override public void write(byte[] b, int o, int n) { stdout.write(b, o, n); tee.write(b, o, n); }
		}, true));
		server = new StandInServer(folder.newFolder("pc")).start(0);
		app = (VectirApplication) RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, DesktopProfileActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		pc = new DeviceInfo();
		pc.deviceUuid = UUID.randomUUID();
		pc.serialNumber = "Stand-in PC";
		pc.host = "127.0.0.1";
		pc.version = ConnectionType.TYPE_TWO;
		pc.rssi = server.getPort();
		pc.port = ConnectionType2.WIFI;
		pc.speed = 1;
		SettingsStorage.saveServer(pc, app);
	}

	@After
	public void tearDown() {
		if (app.getNetworkService() != null) app.getNetworkService().setDebug(false);
		server.stop();
		System.setOut(stdout);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private int mark() {
		return log.size();
	}

	/** Waits until the stand-in printed a line containing text after position from; returns where it ends. */
	private int seen(final int from, final String text) throws Exception {
		waitFor(() -> log.toString().indexOf(text, from) >= 0);
		return log.toString().indexOf(text, from) + text.length();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** The profile list connects and lists; a tap on the desktop gives the intent the list starts. */
	private Intent fromList() throws Exception {
		Intent i = new Intent(app, SelectProfileActivity.class).putExtra("serverId", pc.deviceUuid.toString());
		ActivityController<SelectProfileActivity> list = Robolectric.buildActivity(SelectProfileActivity.class, i).setup();
		final SelectProfileActivity a = list.get();
		waitFor(() -> a.profiles != null);
		((GridView) a.findViewById(R.id.grid_view_profiles)).performItemClick(null, 2, 0);
		Intent desktop = shadowOf(a).getNextStartedActivityForResult().intent;
		list.pause().stop();
		return desktop;
	}

	/** Opens the desktop, picks the mode in the first-run setup dialog and waits for the first frame. */
	private ActivityController<DesktopProfileActivity> opened(boolean touchscreen) throws Exception {
		int m = mark();
		ActivityController<DesktopProfileActivity> c = Robolectric.buildActivity(DesktopProfileActivity.class, fromList()).setup();
		AlertDialog setup = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(setup.isShowing());
		if (touchscreen) ((RadioButton) setup.findViewById(R.id.radio_desktop_mode_touchscreen)).setChecked(true);
		setup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final DesktopProfilePanel panel = c.get().panel;
		m = seen(m, "desktop settings");
		if (touchscreen) seen(m, "desktop settings");
		waitFor(() -> panel.frameBitmap != null);
		return c;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void touch2(View v, int action, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		p[1].id = 1;
		MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
		a.x = x0;
		a.y = y0;
		b.x = x1;
		b.y = y1;
		v.onTouchEvent(MotionEvent.obtain(t, t, action, 2, p, new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Taps the key shown at position i of a key grid, as the user would. */
	private static void key(GridView grid, int i) {
		View v = grid.getAdapter().getView(i, null, grid).findViewById(R.id.btn_keyboard_key);
		long t = SystemClock.uptimeMillis();
		if (!v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0))) {
			v.performClick();
			return;
		}
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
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
		assertEquals(Color.YELLOW, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
		Bitmap shown = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		panel.onDraw(new Canvas(shown));
		assertEquals(Color.YELLOW, shown.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
		// the client's cursor (small grey circle) is drawn over the frame at the cursor position
		panel.inputController.setCursorPos(40, 60);
		panel.onDraw(new Canvas(shown));
		assertEquals(0xFF808080, shown.getPixel(48, 68));
		assertEquals(frame.getPixel(70, 90), shown.getPixel(70, 90));
	}

	@Test
	public void mouseAndTouchscreenGesturesReachThePc() throws Exception {
		DesktopProfilePanel panel = opened(false).get().panel;
		int m = mark();
		// mouse mode: a relative move places the PC pointer, a tap clicks, a long press holds
		touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
		for (int i = 1; i <= 4; i++) {
			Thread.sleep(80);
			touch(panel, MotionEvent.ACTION_MOVE, 100 + 20 * i, 100 + 10 * i);
		}
		touch(panel, MotionEvent.ACTION_UP, 180, 140);
		seen(m, "POSITION 65523");
		touch(panel, MotionEvent.ACTION_DOWN, 50, 50);
		touch(panel, MotionEvent.ACTION_UP, 50, 50);
		seen(m, "MOUSE 24579");
		touch(panel, MotionEvent.ACTION_DOWN, 60, 60);
		seen(m, "MOUSE 24580");
		touch(panel, MotionEvent.ACTION_UP, 60, 60);
		seen(m, "MOUSE 24581");
		// two fingers moving down scroll; spreading them apart zooms in, closing them zooms out
		int down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch2(panel, down, 100, 100, 150, 100);
		Thread.sleep(200);
		touch2(panel, MotionEvent.ACTION_MOVE, 100, 130, 150, 130);
		seen(m, "MOUSE 24582 60,0");
		touch2(panel, up, 100, 130, 150, 130);
		Thread.sleep(250);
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
		assertEquals("1", prefs().getString("pref_desktop_mode", "0"));
		// touchscreen: the PC cursor stays visible and is not centred
		assertTrue(log.toString().substring(m).contains("delay 10 flags [0, 0, 0]"));
		m = mark();
		Thread.sleep(350);
		touch(panel, MotionEvent.ACTION_DOWN, 30, 40);
		touch(panel, MotionEvent.ACTION_UP, 30, 40);
		seen(m, "POSITION 65531 30,40");
		touch(panel, MotionEvent.ACTION_DOWN, 50, 50);
		touch(panel, MotionEvent.ACTION_MOVE, 60, 60);
		seen(m, "POSITION 65525 50,50");
		Thread.sleep(250);
		touch(panel, MotionEvent.ACTION_MOVE, 90, 80);
		seen(m, "POSITION 65526 90,80");
		touch(panel, MotionEvent.ACTION_UP, 90, 80);
		touch(panel, MotionEvent.ACTION_DOWN, 70, 70);
		seen(m, "POSITION 65533 70,70");
		touch(panel, MotionEvent.ACTION_UP, 70, 70);
		seen(m, "POSITION 65532 70,70");
	}
}
