/*
 * Robolectric tests for the remote-profile screen against a local server, with the same stdout
 * tee, fake task list and saved device record as the desktop tests. Each test opens a remote from
 * the profile list or a shortcut intent. It then sends touches straight to the ProfilePanel at
 * controls looked up by name through reflection. Finally it waits for server lines, dialogs,
 * started intents or state changes. start registers each panel it creates, so that tearDown can
 * stop its timers and destroy its surface before the network service and the server are closed.
 * The licence state is reset in tearDown as well.
 */
package incendo.vectir.androidclient.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.NotificationManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import incendo.utility.PhoneStateHandler;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.profiles.controls.ControlDialogFragment;
import incendo.vectir.androidclient.profiles.controls.ControlElement;
import incendo.vectir.androidclient.profiles.controls.ImageBoxControl;
import incendo.vectir.androidclient.profiles.controls.TextBoxControl;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.model.ConnectionType;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.ui.ControlState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The remote-profile screen (issue 6), opened from the profile list of the stand-in PC server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private VectirApplication app;
	private DeviceInfo pc;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream stdout;
	/**
	 * Every panel that start created. tearDown stops their timers and destroys their surfaces, so
	 * no panel work runs past the test.
	 */
	private final List<ProfilePanel> panels = new ArrayList<ProfilePanel>();

	@Before
	public void setUp() throws Exception {
		stdout = System.out;
		final PrintStream tee = new PrintStream(log, true);
		// Each byte goes to both the real stdout and the log buffer.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			@Override public void write(int b) { stdout.write(b); tee.write(b); }
			@Override public void write(byte[] b, int o, int n) { stdout.write(b, o, n); tee.write(b, o, n); }
		}, true));
		server = new StandInServer(folder.newFolder("pc")).start(0);
		app = (VectirApplication) RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, ProfileActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		pc = new DeviceInfo();
		pc.deviceUuid = UUID.randomUUID();
		pc.serialNumber = "Stand-in PC";
		pc.host = "127.0.0.1";
		pc.version = ConnectionType.IP;
		pc.rssi = server.getPort();
		pc.port = ServerType.WIFI;
		pc.speed = 1;
		SettingsStorage.saveServer(pc, app);
	}

	@After
	public void tearDown() {
		for (ProfilePanel p : panels) {
			// Timers are stopped before the surface is destroyed, for each panel in turn.
			p.stopTimers();
			p.surfaceDestroyed(p.getHolder());
		}
		if (app.getNetworkService() != null) app.getNetworkService().close(false);
		server.stop();
		app.setLicenseInfo(null); // the free/lite state is static: it must not outlast a test that logged in free
		System.setOut(stdout);
	}

	/** Generous: each login queues the app's 4 s UDP-bridge probe (no UDP on loopback) on the serial AsyncTask executor. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// 40 s in total, with 50 ms of looper time and a 20 ms real sleep on each pass.
		long end = System.currentTimeMillis() + 40000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Waits until the stand-in printed a line containing text (after the given log position). */
	private void seen(final int from, final String text) throws Exception {
		// Unlike the desktop tests' version, this returns nothing, so each search starts from the
		// given mark and the lines need not appear in order.
		waitFor(() -> log.toString().indexOf(text, from) >= 0);
	}

	private int mark() {
		return log.size();
	}

	/** The profile list connects and lists; a tap on the remote gives the intent the list starts. */
	private Intent fromList() throws Exception {
		Intent i = new Intent(app, SelectProfileActivity.class).putExtra("serverId", pc.deviceUuid.toString());
		ActivityController<SelectProfileActivity> list = Robolectric.buildActivity(SelectProfileActivity.class, i).setup();
		final SelectProfileActivity a = list.get();
		// profiles stays null until the login and the listing have finished.
		waitFor(() -> a.profiles != null);
		((GridView) a.findViewById(R.id.grid_view_profiles)).performItemClick(null, 0, 0);
		// Position 0 in the grid is the media remote, which the list starts for a result.
		Intent remote = shadowOf(a).getNextStartedActivityForResult().intent;
		list.pause().stop();
		return remote;
	}

	private ActivityController<ProfileActivity> start(Intent remote) throws Exception {
		ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class, remote).setup();
		ProfilePanel panel = c.get().profilePanel;
		if (panel != null) {
			// Robolectric creates no surface on its own, so surfaceCreated is called by hand for a
			// panel that exists.
			panel.surfaceCreated(panel.getHolder());
			panels.add(panel);
		}
		return c;
	}

	private ProfileActivity opened() throws Exception {
		final ProfileActivity a = start(fromList()).get();
		// The test counts the remote as open once isProfileActive is true, and only then draws the
		// first frame.
		waitFor(() -> a.profilePanel.isProfileActive());
		// one frame, as the render thread draws it on a device (sliders learn their track size)
		a.profilePanel.onDraw(new Canvas());
		return a;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class, so the field must be declared there
		// and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static ControlElement control(ProfilePanel p, String name) throws Exception {
		// Reads the panel's private controls list. The first control with the name wins, and a
		// missing name fails the test with that name.
		for (ControlElement c : ProfileActivityTest.<List<ControlElement>>field(p, "controls")) {
			if (c.getName().equals(name)) return c;
		}
		throw new AssertionError(name);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void hold(ProfilePanel p, ControlElement c) throws Exception {
		// Touches the centre of the control, with 100 ms of real time between down and up.
		touch(p, MotionEvent.ACTION_DOWN, c.getLeft() + c.getWidth() / 2, c.getTop() + c.getHeight() / 2);
		Thread.sleep(100);
		touch(p, MotionEvent.ACTION_UP, c.getLeft() + c.getWidth() / 2, c.getTop() + c.getHeight() / 2);
	}

	private static void tap(ProfilePanel p, ControlElement c) {
		// The same centre touch as hold, with no pause between down and up.
		touch(p, MotionEvent.ACTION_DOWN, c.getLeft() + c.getWidth() / 2, c.getTop() + c.getHeight() / 2);
		touch(p, MotionEvent.ACTION_UP, c.getLeft() + c.getWidth() / 2, c.getTop() + c.getHeight() / 2);
	}

	@Test
	public void remoteDownloadsWithLoadingDialogThenReplaysFromCache() throws Exception {
		int m = mark();
		ActivityController<ProfileActivity> c = start(fromList());
		ProfileActivity a = c.get();
		// Right after setup the latest dialog is the loading dialog. It closes once the profile is
		// active.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(() -> a.profilePanel.isProfileActive());
		assertFalse(loading.isShowing());
		seen(m, "layout media-remote");
		// The background and the first state bitmap of Next show that the images arrived.
		assertNotNull(field(a.profilePanel, "background"));
		assertNotNull(ProfileActivityTest.<Bitmap[]>field(control(a.profilePanel, "Next"), "stateBitmaps")[0]);
		c.pause().stop().destroy();

		// second visit: the layout and images come from the cache, only the details are asked
		m = mark();
		ProfileActivity again = opened();
		assertNotNull(field(again.profilePanel, "background"));
		assertNotNull(ProfileActivityTest.<Bitmap[]>field(control(again.profilePanel, "Next"), "stateBitmaps")[0]);
		assertNotNull(field(again.profilePanel, "menus"));
		// On the second visit neither the layout nor the first image is requested from the server.
		assertFalse(log.toString().substring(m).contains("layout media-remote"));
		assertFalse(log.toString().substring(m).contains("image media-remote #0"));

		// Cancel on the loading dialog stops the network and leaves the remote
		ActivityController<ProfileActivity> third = start(fromList());
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Cancel marks the app as exiting and finishes the remote screen.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isExiting());
		assertTrue(third.get().isFinishing());
	}

	@Test
	public void buttonsSendPressRepeatAndRelease() throws Exception {
		ProfileActivity a = opened();
		ControlElement next = control(a.profilePanel, "Next");
		int m = mark();
		// Holding Next sends a down line, then held lines while the finger stays down, then an up
		// line on release.
		touch(a.profilePanel, MotionEvent.ACTION_DOWN, next.getLeft() + 5, next.getTop() + 5);
		seen(m, "BUTTON 103 down");
		seen(m, "BUTTON 103 held");
		touch(a.profilePanel, MotionEvent.ACTION_UP, next.getLeft() + 5, next.getTop() + 5);
		seen(m, "BUTTON 103 up");

		// flags 1: a confirm dialog first; lifting the finger and Cancel send nothing, OK sends press and release
		m = mark();
		// Tapping Shutdown opens a dialog with the control's prompt, and Cancel dismisses it.
		tap(a.profilePanel, control(a.profilePanel, "Shutdown"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Shut down the PC?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		tap(a.profilePanel, control(a.profilePanel, "Shutdown"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		seen(m, "BUTTON 302 up");
		// The first line containing "BUTTON 302" after the mark is the down line, so no other 302
		// line came before it.
		assertEquals(log.toString().indexOf("BUTTON 302 down", m), log.toString().indexOf("BUTTON 302", m));

		// a sub-remote button opens the other profile; a missing one says so
		tap(a.profilePanel, control(a.profilePanel, "DesktopRemote"));
		assertEquals(DesktopProfileActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Delivers a result for request code 2 before the next control is tapped.
		a.onActivityResult(2, 0, null);
		tap(a.profilePanel, control(a.profilePanel, "MissingRemote"));
		assertEquals(app.getString(R.string.sub_remote_unavailable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// flags 2: press, release, then the remote is left
		m = mark();
		// A button with flags 2 finishes the activity once its release has been sent.
		tap(a.profilePanel, control(a.profilePanel, "PlayAndLeave"));
		seen(m, "BUTTON 303 up");
		assertTrue(a.isFinishing());
	}

	@Test
	public void sliderTouchPadTextAndImageBoxesFollowTheServer() throws Exception {
		final ProfileActivity a = opened();
		ControlElement volume = control(a.profilePanel, "Volume");
		int m = mark();
		// A tap 10 px inside the right end of the volume slider sends a command whose s1 value is
		// 7.
		touch(a.profilePanel, MotionEvent.ACTION_DOWN, volume.getLeft() + volume.getWidth() - 10, volume.getTop() + 10);
		touch(a.profilePanel, MotionEvent.ACTION_UP, volume.getLeft() + volume.getWidth() - 10, volume.getTop() + 10);
		seen(m, "COMMAND x target=media-remote id=116 s1=7");

		// touch pad: a tap, a move, a long press, a two-finger scroll down
		ControlElement pad = control(a.profilePanel, "Pad");
		// A point inside the pad, 40 px right of and 70 px below its corner.
		int x = pad.getLeft() + 40, y = pad.getTop() + 70;
		m = mark();
		tap(a.profilePanel, pad);
		seen(m, "COMMAND u target=media-remote id=24579");
		touch(a.profilePanel, MotionEvent.ACTION_DOWN, x, y);
		// After 150 ms, a 30 by 20 px move followed by a lift is a move, not a tap.
		Thread.sleep(150);
		touch(a.profilePanel, MotionEvent.ACTION_MOVE, x + 30, y + 20);
		touch(a.profilePanel, MotionEvent.ACTION_UP, x + 30, y + 20);
		seen(m, "COMMAND u target=media-remote id=24577");
		// A down with no lift gives a line while held, and the lift gives another.
		touch(a.profilePanel, MotionEvent.ACTION_DOWN, x, y);
		seen(m, "COMMAND u target=media-remote id=24580");
		touch(a.profilePanel, MotionEvent.ACTION_UP, x, y);
		seen(m, "COMMAND u target=media-remote id=24581");
		m = mark();
		twoFingers(a.profilePanel, x, y);
		seen(m, "COMMAND u target=media-remote id=24582");

		// Lifts the second gesture's first finger at its last position, 80 px below the start.
		touch(a.profilePanel, MotionEvent.ACTION_UP, x, y + 80);

		// the 200 ms poll brings the next track's title into the text box and its cover into the image box
		final TextBoxControl title = (TextBoxControl) control(a.profilePanel, "NowPlayingMediaTitle");
		// The title becomes "Morning Walk" first; holding Next then moves on to "Blue Hour".
		waitFor(() -> "Morning Walk".equals(title.getText()));
		hold(a.profilePanel, control(a.profilePanel, "Next"));
		waitFor(() -> "Blue Hour".equals(title.getText()));
		final ImageBoxControl cover = (ImageBoxControl) control(a.profilePanel, "Cover");
		// field throws a checked exception, which the Callable allows.
		waitFor(() -> field(cover, "image") != null);
	}

	@Test
	public void aSecondSliderTapRightAfterTheFirstSendsItsOwnValue() throws Exception {
		ProfileActivity a = opened();
		ControlElement volume = control(a.profilePanel, "Volume");
		int y = volume.getTop() + volume.getHeight() / 2;
		int m = mark();
		// Taps 270 px and 90 px from the slider's left edge give 89 and 29. The second tap, right
		// after the first, must send 29 and not repeat 89.
		touch(a.profilePanel, MotionEvent.ACTION_DOWN, volume.getLeft() + 270, y);
		touch(a.profilePanel, MotionEvent.ACTION_UP, volume.getLeft() + 270, y);
		seen(m, "POSITION 116 7,89");
		touch(a.profilePanel, MotionEvent.ACTION_DOWN, volume.getLeft() + 90, y);
		touch(a.profilePanel, MotionEvent.ACTION_UP, volume.getLeft() + 90, y);
		seen(m, "POSITION 116 7,29");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void touchPadShowsItsBackgroundInsideItsBorder() throws Exception {
		ProfileActivity a = opened();
		ControlElement pad = control(a.profilePanel, "Pad");
		// The bitmap is drawn straight from onDraw; the pixel read is at the centre of the pad.
		Bitmap shown = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		a.profilePanel.onDraw(new Canvas(shown));
		// the stand-in's pad: background 0x282828 inside a 1 px border of 0x404040
		assertEquals(0xFF282828, shown.getPixel(pad.getLeft() + pad.getWidth() / 2, pad.getTop() + pad.getHeight() / 2));
	}

	private static void twoFingers(ProfilePanel p, int x, int y) throws Exception {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[1].id = 1;
		// The first finger goes down alone. The second then joins 40 px to the right, with pointer
		// index 1 in the action.
		p.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		p.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props,
				coords(x, y, x + 40, y), 0, 0, 1, 1, 0, 0, 0, 0));
		// Four moves, 120 ms apart, each taking both fingers 20 px lower, 80 px in total.
		for (int i = 1; i <= 4; i++) {
			Thread.sleep(120);
			p.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, props, coords(x, y + 20 * i, x + 40, y + 20 * i), 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	/**
	 * Pointer 0 goes at x1,y1 and pointer 1 at x2,y2.
	 */
	private static MotionEvent.PointerCoords[] coords(int x1, int y1, int x2, int y2) {
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		c[0].x = x1;
		c[0].y = y1;
		c[1].x = x2;
		c[1].y = y2;
		return c;
	}

	@Test
	public void mediaNotificationActionsComeBackAsButtonPresses() throws Exception {
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		// bindService to this service name now returns the service's own binder, so the activity
		// binds to the instance built here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
		final ProfileActivity a = opened();
		// Opening the remote starts the media service with five command types in its intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(5, started.getIntArrayExtra("CommandTypes").length);
		// Robolectric only records started services, so the start intent is handed to the service
		// by hand.
		service.onStartCommand(started, 0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);

		// the session's transport controls (the notification's buttons) come back as presses of the media buttons
		int m = mark();
		// Transport calls on this callback come back as button presses: next as 103, pause as 102
		// and previous as 101.
		MediaSessionCallback transport = new MediaSessionCallback(service);
		transport.onSkipToNext();
		seen(m, "BUTTON 103 up");
		transport.onPause();
		seen(m, "BUTTON 102 up");
		transport.onSkipToPrevious();
		seen(m, "BUTTON 101 up");

		// The dismissed broadcast ends media mode in the activity.
		app.sendBroadcast(new Intent("incendo.vectir.androidclient.profiles.MediaPlayerService.INTENT_DISMISSED"));
		waitFor(() -> !a.isMediaActive());
	}

	@Test
	public void eachNotificationTapReleasesTheEarlierMediaSession() throws Exception {
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		Intent tap = new Intent(app, MediaPlayerService.class).setAction("action_next");
		service.onStartCommand(tap, 0, 1);
		MediaSession first = field(service, "mediaSession");
		// A second start with the same tap intent must replace the first session.
		service.onStartCommand(tap, 0, 2);
		// a released session has dropped its callback
		assertNull(ProfileActivityTest.<Object>field(first, "mCallback"));
	}

	@Test
	public void mediaServiceOnlyBoundUnbindsAndIsDestroyed() {
		// Create, bind, unbind and destroy in sequence, never started, must complete without an
		// exception.
		Robolectric.buildService(MediaPlayerService.class).create().bind().unbind().destroy();
	}

	@Test
	public void dialogControlShowsTitleTextAndColoursAndCloses() throws Exception {
		ProfileActivity a = opened();
		tap(a.profilePanel, control(a.profilePanel, "Info"));
		// The Info control's dialog fragment, tag "customdialog", exists only after the main
		// looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		ControlDialogFragment f = (ControlDialogFragment) a.getSupportFragmentManager().findFragmentByTag("customdialog");
		assertNotNull(f);
		TextView title = (TextView) f.getView().findViewById(R.id.TextViewDialogTitle);
		assertEquals("Stand-in PC", title.getText().toString());
		assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
		f.getView().findViewById(R.id.ButtonClose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Passes whether the dialog is already gone or only hidden.
		assertFalse(f.getDialog() != null && f.getDialog().isShowing());
	}

	@Test
	public void keyboardGridsHardwareAndVolumeKeysReachTheServer() throws Exception {
		ProfileActivity a = opened();
		// The Keyboard control shows the control grid and puts the keyboard controller in
		// EXTENDED.
		tap(a.profilePanel, control(a.profilePanel, "Keyboard"));
		GridView controlGrid = (GridView) a.findViewById(R.id.grid_view_control_keyboard);
		assertEquals(View.VISIBLE, controlGrid.getVisibility());
		assertEquals(ControlState.EXTENDED, a.keyboardController.getState());
		int m = mark();
		// Clicks position 0 of the control grid directly, with no touches, which sends Esc.
		controlGrid.getAdapter().getView(0, null, controlGrid).findViewById(R.id.btn_keyboard_key).performClick();
		seen(m, "[EXTKEYS][ESC]");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		seen(m, "[EXTKEYS][ARROWUP]");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// The volume key goes out as a COMMAND w aimed at the open remote.
		seen(m, "COMMAND w target=media-remote id=1000");
		// the arrow/function key swaps the control grid for the function-key grid
		controlGrid.getAdapter().getView(7, null, controlGrid).findViewById(R.id.btn_keyboard_key).performClick();
		final GridView fnGrid = (GridView) a.findViewById(R.id.grid_view_funciton_keyboard);
		waitFor(() -> fnGrid.getVisibility() == View.VISIBLE);
		assertEquals(ControlState.ARROWS, a.keyboardController.getState());
		// Back hides the grids first
		a.onBackPressed();
		// Back hides both grids as INVISIBLE and returns the state to IDLE.
		assertEquals(View.INVISIBLE, fnGrid.getVisibility());
		assertEquals(View.INVISIBLE, controlGrid.getVisibility());
		assertEquals(ControlState.IDLE, a.keyboardController.getState());
	}

	@Test
	public void menuButtonOpensServerMenuOrFullVersionDialog() throws Exception {
		ProfileActivity a = opened();
		tap(a.profilePanel, control(a.profilePanel, "Menu"));
		assertEquals(ProfileMenuActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Closes the menu round trip with request code 1 before the free-licence part.
		a.onActivityResult(1, 0, null);

		server.setLicence("free");
		// A second opened logs in again and picks up the free licence.
		ProfileActivity free = opened();
		tap(free.profilePanel, control(free.profilePanel, "Menu"));
		Dialog gate = ShadowDialog.getLatestDialog();
		assertTrue(gate.isShowing());
		// The gate's Try free button starts disabled.
		assertFalse(gate.findViewById(R.id.btn_try_free).isEnabled());
	}

	@Test
	public void screenOffDisconnectsScreenOnReconnectsAndCallStateArrives() throws Exception {
		final ProfileActivity a = opened();
		int m = mark();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Screen off stops the connection as soon as the looper has idled.
		assertFalse(a.connection.isRunning());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		seen(m, "TCP connection from");
		// Screen on reconnects; the server logs a new TCP connection, and then the panel leaves
		// its suspended state.
		waitFor(() -> !a.profilePanel.suspended);

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The call state set on the telephony shadow is what the activity's phone state handler
		// reports.
		assertEquals(TelephonyManager.CALL_STATE_RINGING, ProfileActivityTest.<PhoneStateHandler>field(a, "phoneStateHandler").getCallState());
	}

	@Test
	public void appStateRepliesShowTheirDialogs() throws Exception {
		server.setRemoteState("not-installed");
		// Each of these state replies shows a dialog whose OK finishes the remote screen.
		leaveAfterDialog(app.getString(R.string.app_not_installed_mssg));
		server.setRemoteState("closing");
		leaveAfterDialog(app.getString(R.string.app_closing_mssg));

		// launching: "Opening ..." while the server starts it, then the details are asked again and the remote loads
		server.setRemoteState("launching");
		int m = mark();
		final ProfileActivity opening = start(fromList()).get();
		final ProgressDialog loading = opening.profilePanel.progressDialog;
		waitFor(() -> shadowOf(loading).getMessage().toString().startsWith(app.getString(R.string.app_opening_mssg)));
		waitFor(() -> opening.profilePanel.isProfileActive());
		// The split count minus one is the number of details requests: one before the launch and
		// one after it.
		assertEquals(2, log.toString().substring(m).split("profile details media-remote").length - 1);
	}

	private void leaveAfterDialog(String message) throws Exception {
		// The current latest dialog is kept, so the wait can tell when a new one appears.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ActivityController<ProfileActivity> c = start(fromList());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the remote's app name, a space, and the state text.
		assertEquals("Stand-in Media Player " + message, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		// Destroyed, so the next call starts a fresh activity.
		c.pause().stop().destroy();
	}

	@Test
	public void serverAskingTheOtherOrientationRebuildsThePanel() throws Exception {
		// the list says portrait; the remote's details ask for landscape
		server.setRemoteState("landscape");
		ActivityController<ProfileActivity> c = start(fromList());
		final ProfileActivity a = c.get();
		// The details reply asks for landscape, so the activity requests sensor landscape, and the
		// test then applies the configuration itself.
		waitFor(() -> a.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		Configuration landscape = new Configuration(a.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(landscape);
		waitFor(() -> a.profilePanel.isProfileActive());
	}

	@Test
	public void shortcutStartChecksServerAndCachedRemote() throws Exception {
		// The shortcut carries a random server id, which no saved server has.
		Intent shortcut = new Intent(app, ProfileActivity.class).putExtra("homeScreenLaunch", true)
				.putExtra("serverId", UUID.randomUUID().toString()).putExtra("profileId", "media-remote")
				.putExtra("profileName", "Media Player").putExtra("homescreenLandscape", "false");
		ProfileActivity deleted = Robolectric.buildActivity(ProfileActivity.class, shortcut).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.shortcut_server_deleted), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(deleted.isFinishing());

		shortcut.putExtra("serverId", pc.deviceUuid.toString());
		// The saved server, but without a cached remote list.
		Robolectric.buildActivity(ProfileActivity.class, shortcut).setup();
		assertEquals(app.getString(R.string.shortcut_remote_unavailable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// once the list has been fetched (and cached) the shortcut opens the remote directly
		fromList();
		// The list's service is closed and cleared, so the shortcut starts with no network service
		// left from the list.
		app.getNetworkService().close(false);
		app.setNetworkService(null);
		final ProfileActivity direct = start(shortcut).get();
		waitFor(() -> direct.profilePanel.isProfileActive());
	}

	@Test
	public void backPastTheShortcutDialogLeavesTheEmptyScreen() throws Exception {
		Intent shortcut = new Intent(app, ProfileActivity.class).putExtra("homeScreenLaunch", true)
				.putExtra("serverId", pc.deviceUuid.toString()).putExtra("profileId", "media-remote")
				.putExtra("profileName", "Media Player");
		ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class, shortcut).setup().get();
		// the remote is not cached: Back takes the dialog away, Back again leaves
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void shortcutToARemotePastTheTenthIsGatedForFreeLicences() throws Exception {
		// the free licence comes with the login to the list; a cache of eleven remotes puts this one past the tenth
		server.setLicence("free");
		fromList();
		app.getNetworkService().close(false);
		app.setNetworkService(null);
		ArrayList<String> raw = new ArrayList<String>();
		// Ten remotes of eight fields each, and then the media remote as the eleventh.
		for (int i = 0; i < 10; i++) raw.addAll(Arrays.asList("R" + i, "h", "standard", "portrait", "r" + i, "1", "a", "d"));
		raw.addAll(Arrays.asList("Media Player", "h", "standard", "portrait", "media-remote", "1", "a", "d"));
		// The list is parsed and synced into the cache for this server, standing in for a fetched
		// list.
		new ProfileCache(app).syncProfiles(ProfileCache.parseProfiles(raw, true, pc.deviceUuid), pc.deviceUuid);
		Intent shortcut = new Intent(app, ProfileActivity.class).putExtra("homeScreenLaunch", true)
				.putExtra("serverId", pc.deviceUuid.toString()).putExtra("profileId", "media-remote").putExtra("profileName", "Media Player");
		final ProfileActivity a = start(shortcut).get();
		final Button tryFree = (Button) a.dialog.findViewById(R.id.btn_try_free);
		assertFalse(tryFree.isEnabled());
		// No panel exists while the gate is showing; it is built after Try free.
		assertEquals(null, a.profilePanel);
		// The button is enabled once its countdown has run during the looper waits.
		waitFor(() -> tryFree.isEnabled());
		tryFree.performClick();
		waitFor(() -> a.profilePanel != null && a.profilePanel.isProfileActive());
	}
}
