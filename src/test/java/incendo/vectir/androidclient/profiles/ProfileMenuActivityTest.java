/*
 * Drives the menu screen end to end under Robolectric against a socket server that serves a
 * temporary folder. Each test connects through the profile list, opens the remote, taps one of its
 * menu buttons, and builds the menu activity from the intent the remote started. The fields
 * server, remote and menuIntent are filled in that order: close() hands menuIntent back to the
 * remote as its result. Checks on the server side read its console output, which setUp copies into
 * serverLog. Replies arrive on other threads, so the helpers poll with waitFor and idle the main
 * looper between polls.
 */
package incendo.vectir.androidclient.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.profiles.controls.ControlElement;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuItem;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.NetworkClient;
import incendo.vectir.network.model.ConnectionType;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The server menus (ProfileMenuActivity) against the stand-in PC server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMenuActivityTest {
	/**
	 * Each test gets a new directory that is deleted afterwards, so files that copy, paste and
	 * delete add or remove never reach another test.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set only by connect(); tearDown stops it only when non-null, so a test that fails before
	 * connecting still tears down.
	 */
	private StandInServer server;
	private VectirApplication app;
	private File pc;
	/**
	 * The remote that launches menus: launch() pauses it and close() resumes it, the same
	 * lifecycle a real menu start and return would give it.
	 */
	private ActivityController<ProfileActivity> remote;
	/**
	 * Intent of the latest menu launch; close() passes it to receiveResult so the remote gets the
	 * result for that request.
	 */
	private Intent menuIntent;
	/**
	 * Every menu activity built by launch(), kept so tearDown can stop their refresh timers even
	 * after a test fails midway.
	 */
	private final List<ProfileMenuActivity> started = new ArrayList<ProfileMenuActivity>();
	/**
	 * Holds everything printed to System.out. Server threads write while serverSaw reads, so both
	 * sides synchronize on this object.
	 */
	private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
	/**
	 * The real console stream, kept so the copying stream can still forward to it and tearDown can
	 * put it back.
	 */
	private PrintStream out;

	@Before
	public void setUp() throws Exception {
		// Folder layout the tests rely on: Music holds song.mp3 (16 zero bytes), Empty has no
		// entries and triggers "No menu items", and a.txt is the file that is copied, pasted and
		// deleted.
		pc = folder.newFolder("pc");
		new File(pc, "Music").mkdir();
		new File(pc, "Empty").mkdir();
		Files.write(new File(pc, "Music/song.mp3").toPath(), new byte[16]);
		Files.write(new File(pc, "a.txt").toPath(), "a".getBytes());
		out = System.out;
		// Each byte goes to the real console and into serverLog, so serverSaw can match server
		// output while it still shows in the test log.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) { out.write(b); synchronized (serverLog) { serverLog.write(b); } }
		}, true));
		app = (VectirApplication) RuntimeEnvironment.getApplication();
		// The activity manager reports ProfileActivity as the top task, so code that queries the
		// running tasks sees the remote in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, ProfileActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@After
	public void tearDown() {
		// a menu left open by a failed assertion must not keep polling into the next test
		for (ProfileMenuActivity a : started) {
			a.closing = true;
			a.stopRefreshTimer();
		}
		// The network service exists only after connect(). Closing it before stopping the server
		// ends the client session first.
		if (app.getNetworkService() != null) app.getNetworkService().close(false);
		if (server != null) server.stop();
		// Restoring System.out ensures the copying stream does not carry over into later tests.
		System.setOut(out);
	}

	/** From the start: the profile list connects, the remote opens and loads its menus and menu icons. */
	private void connect(File root) throws Exception {
		// Port 0 lets the system pick a free port, which getPort() reads back into the saved
		// record.
		server = new StandInServer(root).start(0);
		DeviceInfo s = new DeviceInfo();
		s.deviceUuid = UUID.randomUUID();
		s.serialNumber = "Stand-in PC";
		s.host = "127.0.0.1";
		s.version = ConnectionType.IP;
		s.rssi = server.getPort();
		s.port = ServerType.WIFI;
		s.speed = 1;
		// SelectProfileActivity finds this record through the serverId extra, which must equal
		// deviceUuid.
		SettingsStorage.saveServer(s, app);
		ActivityController<SelectProfileActivity> list = Robolectric.buildActivity(SelectProfileActivity.class,
				new Intent(app, SelectProfileActivity.class).putExtra("serverId", s.deviceUuid.toString())).setup();
		// profiles becomes non-null once the list has loaded from the server; only then does item
		// 0 exist to click.
		waitFor(() -> list.get().profiles != null);
		((GridView) list.get().findViewById(R.id.grid_view_profiles)).performItemClick(null, 0, 0);
		// The click started ProfileActivity for a result. Its intent is taken here, and the list
		// is stopped so it does not keep running beside the remote.
		Intent intent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		list.pause().stop();
		remote = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
		ProfilePanel panel = remote.get().profilePanel;
		// No real surface is created here, so surfaceCreated is called directly to start the panel
		// before waiting for its profile.
		panel.surfaceCreated(panel.getHolder());
		waitFor(() -> panel.isProfileActive());
	}

	private NetworkClient net() {
		return app.getNetworkService();
	}

	/** The remote's menu button (named as the menu; "Menu" for "Media") starts the menu screen with its intent. */
	private ActivityController<ProfileMenuActivity> open(String name) throws Exception {
		final ActivityController<ProfileMenuActivity> c = start(name);
		// The "Loading menu…" placeholder row must be gone, not just the adapter set. start()
		// skips this wait for tests that expect a dialog instead of rows.
		waitFor(() -> c.get().adapter != null && !rows(c.get()).contains("Loading menu…"));
		return c;
	}

	private ActivityController<ProfileMenuActivity> start(String name) throws Exception {
		tapButton(name);
		return launch();
	}

	private ActivityController<ProfileMenuActivity> launch() {
		// getNextStartedActivityForResult takes the intent off the queue, so each launch needs a
		// fresh tap on the remote first.
		menuIntent = shadowOf(remote.get()).getNextStartedActivityForResult().intent;
		remote.pause();
		ActivityController<ProfileMenuActivity> c = Robolectric.buildActivity(ProfileMenuActivity.class, menuIntent).setup();
		started.add(c.get());
		return c;
	}

	private void tapButton(String name) throws Exception {
		ProfilePanel panel = remote.get().profilePanel;
		// The panel's private control list is read by reflection. The press lands 2 pixels inside
		// the top-left corner of each matching control, so the touch falls within its bounds.
		for (ControlElement b : ProfileMenuActivityTest.<List<ControlElement>>field(panel, "controls")) {
			if (b.getName().equals(name.equals("Media") ? "Menu" : name)) {
				long t = SystemClock.uptimeMillis();
				panel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, b.getLeft() + 2, b.getTop() + 2, 0));
				panel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, b.getLeft() + 2, b.getTop() + 2, 0));
			}
		}
	}

	/** Leaves a menu the way the user does (hardware back); the remote gets the result and resumes. */
	private void close(ActivityController<ProfileMenuActivity> c) {
		// A menu that already finished, as "Play and close" does, is not sent back again. It is
		// then destroyed and RESULT_OK returned so the remote resumes as after a real return.
		if (!c.get().isFinishing()) c.get().onBackPressed();
		c.pause().stop().destroy();
		shadowOf(remote.get()).receiveResult(menuIntent, Activity.RESULT_OK, new Intent());
		remote.resume();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class. A field declared in a superclass
		// throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Deadline of 20 seconds. Each round advances the main looper by 50 ms of scheduled time,
		// so timers such as the refresh poll fire, then sleeps 20 ms of real time so network
		// threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private void serverSaw(String line) throws Exception {
		// Matches a substring anywhere in the log since setUp, so output printed earlier in the
		// same test also satisfies a later check.
		waitFor(() -> { synchronized (serverLog) { return serverLog.toString("UTF-8").contains(line); } });
	}

	private static ArrayList<String> rows(ProfileMenuActivity a) {
		// Names in menuItems order, which is the adapter's position order, so indexOf gives the
		// row position, or -1 when absent.
		ArrayList<String> names = new ArrayList<String>();
		for (Object o : a.menuItems) names.add(((ProfileMenuItem) o).getName());
		return names;
	}

	private static View row(ProfileMenuActivity a, int i) {
		// Passing null as convertView always inflates a fresh row; the recycling case is tested
		// separately by passing an old row.
		return a.adapter.getView(i, null, a.menuList);
	}

	private static void tap(ProfileMenuActivity a, String name) {
		int i = rows(a).indexOf(name);
		// Calls the listener directly with id equal to position, skipping touch handling on the
		// list.
		a.menuList.getOnItemClickListener().onItemClick(a.menuList, row(a, i), i, i);
	}

	/** A long press: the list asks its window for the context menu of the row. */
	private static void longPress(ProfileMenuActivity a, String name) {
		ListView l = a.menuList;
		// A list that has never been laid out has no child views to long-press. Laying it out at
		// 320 by 400 creates views only for the rows that fit, and the child index is offset by
		// the first visible position.
		if (l.getChildCount() == 0) {
			l.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
			l.layout(0, 0, 320, 400);
		}
		int i = rows(a).indexOf(name);
		a.menuList.showContextMenuForChild(a.menuList.getChildAt(i - a.menuList.getFirstVisiblePosition()));
	}

	private void popupClick(String text) {
		// The context menu is shown as a popup window, so its entries are searched for by their
		// visible text.
		View content = shadowOf(app).getLatestPopupWindow().getContentView();
		TextView t = find(content, text);
		assertNotNull(text, t);
		t.performClick();
	}

	private static TextView find(View v, String text) {
		// Depth-first search that returns the first TextView in child order whose text matches
		// exactly; null when none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.textview_menu_title)).getText().toString();
	}

	private static AlertDialog alert(final String title) throws Exception {
		// The title is compared too, because an earlier alert from the same test may still be the
		// latest one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		// Idling runs whatever the click posted to the main thread before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}


	@Test
	public void staticAndDynamicMenusShowTitleColoursIconsAndNumbers() throws Exception {
		connect(pc);
		ActivityController<ProfileMenuActivity> c = open("Media");
		ProfileMenuActivity media = c.get();
		assertEquals("Media", title(media));
		assertEquals(Arrays.asList("Play/Pause", "Next track", "Previous track", "Stop"), rows(media).subList(0, 4));
		// servers >= 3.2 index menus: the title takes the indexed title colours; rows the row colours
		assertEquals(0xFF101010, ((ColorDrawable) media.findViewById(R.id.textview_menu_title).getBackground()).getColor());
		View first = row(media, 0);
		assertEquals(0xFF202020, ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(0xFFFFFFFF, ((TextView) first.findViewById(R.id.item_text)).getCurrentTextColor());
		assertNotNull(((ImageView) first.findViewById(R.id.menu_image)).getDrawable());
		// a recycled row of an item without icon ("Stop") does not keep the previous row's icon
		View recycled = media.adapter.getView(3, first, media.menuList);
		assertNull(((ImageView) recycled.findViewById(R.id.menu_image)).getDrawable());
		close(c);

		ProfileMenuActivity playlist = open("Playlist").get();
		assertEquals("Playlist", title(playlist));
		// Playlist rows show a "1. " number prefix while the item's name stays "Morning
		// Walk"-style plain text.
		assertEquals("1. Morning Walk", ((TextView) row(playlist, 0).findViewById(R.id.item_text)).getText().toString());
		serverSaw("menu list media-remote [Playlist]");
	}

	@Test
	public void tapRunsConfirmsOpensAndStays() throws Exception {
		connect(pc);
		ActivityController<ProfileMenuActivity> c = open("Media");
		final ProfileMenuActivity media = c.get();
		tap(media, "Play/Pause");
		// A plain row runs at once, with no dialog, and the menu stays open.
		serverSaw("MENU run Media / Play/Pause");
		assertFalse(media.isFinishing());

		tap(media, "Stop");
		// "Stop" asks for confirmation first; it reaches the server only after the positive button
		// is pressed.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Stop?", shadowOf((AlertDialog) confirm).getMessage().toString());
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		serverSaw("MENU run Media / Stop");

		// send then open: the row runs, then lists its children
		tap(media, "Recent");
		serverSaw("MENU run Media / Recent");
		waitFor(() -> "Recent".equals(title(media)) && !rows(media).contains("Loading menu…"));
		close(c);
		// A fresh Media menu is opened because "Recent" left the previous one a level down.
		c = open("Media");
		tap(c.get(), "Play and close");
		serverSaw("MENU run Media / Play and close");
		assertTrue(c.get().isFinishing());
		close(c);

		c = open("Files");
		final ProfileMenuActivity files = c.get();
		tap(files, "Music");
		waitFor(() -> rows(files).contains("song.mp3"));
		assertEquals("Music", title(files));
		// a file runs its command; file browsers stay open unless pref_closemenu_oncommand
		tap(files, "song.mp3");
		serverSaw("MENU run Files / song.mp3");
		assertFalse(files.isFinishing());
		// The preference is written before the menu closes, so the reopened file browser reads the
		// new value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_closemenu_oncommand", true).commit();
		close(c);
		// the file browser walks back to the folder it was left in
		c = open("Files");
		final ProfileMenuActivity again = c.get();
		waitFor(() -> rows(again).contains("song.mp3") && "Music".equals(title(again)));
		tap(again, "song.mp3");
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		close(c);

		// "send then disconnect": the command goes out, then the connection is closed
		ProfileMenuActivity last = open("Media").get();
		tap(last, "Sleep PC");
		serverSaw("MENU run Media / Sleep PC");
		serverSaw("session closed by the app");
		assertTrue(last.isFinishing());
	}

	@Test
	public void backStepsALevelAndClosesAtTheRoot() throws Exception {
		connect(pc);
		final ProfileMenuActivity files = open("Files").get();
		tap(files, "Music");
		waitFor(() -> rows(files).contains("song.mp3"));
		files.findViewById(R.id.btn_menu_back).performClick();
		serverSaw("MENU back from Files");
		assertEquals("Files", title(files));
		assertTrue(rows(files).contains("a.txt"));
		assertFalse(files.isFinishing());
		files.findViewById(R.id.btn_menu_back).performClick();
		assertTrue(files.isFinishing());
	}

	@Test
	public void nextPageAndBackWalkTheIndexedPages() throws Exception {
		connect(pc);
		final ProfileMenuActivity lib = open("Library").get();
		// The title carries page and page count. With 300 items per page (page 2 starts at Item
		// 301), 650 items give 3 pages: 1–300, 301–600 and 601–650.
		assertEquals("Library (1/3)", title(lib));
		assertEquals("Item 1", rows(lib).get(0));
		assertEquals(View.VISIBLE, lib.nextButton.getVisibility());
		lib.nextButton.performClick();
		assertEquals("Library (2/3)", title(lib));
		serverSaw("menu list media-remote [Library,   Next page >] (walk)");
		waitFor(() -> rows(lib).contains("Item 301"));
		assertEquals("301. Item 301", ((TextView) row(lib, 0).findViewById(R.id.item_text)).getText().toString());
		lib.findViewById(R.id.btn_menu_back).performClick();
		assertEquals("Library (1/3)", title(lib));
		assertEquals("Item 1", rows(lib).get(0));
		assertFalse(lib.isFinishing());
	}

	@Test
	public void removingFromThePagedLibraryKeepsThePage() throws Exception {
		connect(pc);
		final ProfileMenuActivity lib = open("Library").get();
		lib.nextButton.performClick();
		waitFor(() -> rows(lib).contains("Item 301"));
		longPress(lib, "Item 305");
		popupClick("Remove from library");
		serverSaw("LIBRARY Remove from library Item 305 done");
		// the poll sees 649 items: the page the user was on is walked again, not page 1
		waitFor(() -> !rows(lib).contains("Item 305") && rows(lib).contains("Item 301"));
		assertEquals("Library (2/3)", title(lib));
		// Item 305 sat at index 4 of page 2; after it is removed, Item 306 moves up into that
		// index.
		assertEquals("Item 306", rows(lib).get(4));
		// on page 1 the menu reloads page 1
		lib.findViewById(R.id.btn_menu_back).performClick();
		// Back from page 2 returns to page 1, where "Item 3" is removed to check the page-1
		// reload.
		longPress(lib, "Item 3");
		popupClick("Remove from library");
		serverSaw("LIBRARY Remove from library Item 3 done");
		waitFor(() -> !rows(lib).contains("Item 3") && rows(lib).contains("Item 4"));
		assertEquals("Library (1/3)", title(lib));
	}

	@Test
	public void searchGoesToTheServerAndShowsResultsOrNone() throws Exception {
		connect(pc);
		// the SearchView's query comes back as ACTION_SEARCH, declared searchable in the manifest
		int searchable = app.getPackageManager().getActivityInfo(new ComponentName(app, ProfileMenuActivity.class),
				PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable");
		assertEquals(R.xml.searchable_menu, searchable);
		ActivityController<ProfileMenuActivity> c = open("Files");
		final ProfileMenuActivity files = c.get();
		// newIntent delivers the query as a running activity receives a search, through
		// onNewIntent.
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "song"));
		serverSaw("menu search media-remote [Files] for 'song'");
		waitFor(() -> rows(files).contains("Music/song.mp3"));
		assertEquals("Search results", title(files));

		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"));
		final TextView status = (TextView) files.findViewById(R.id.textview_search_status);
		// An empty result shows a status text and leaves the list empty rather than opening a
		// dialog.
		waitFor(() -> status.getText().toString().equals("No results for 'zzz'"));
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(0, files.menuItems.size());
	}

	@Test
	public void contextMenuCopiesPastesAndDeletesInThePcFolder() throws Exception {
		connect(pc);
		ActivityController<ProfileMenuActivity> c = open("Files");
		final ProfileMenuActivity files = c.get();
		longPress(files, "a.txt");
		// The Copy entry's icon sits in the same row as its text, found through the text view's
		// parent.
		ViewGroup copyRow = (ViewGroup) find(shadowOf(app).getLatestPopupWindow().getContentView(), "Copy").getParent();
		assertNotNull(((ImageView) copyRow.findViewById(R.id.menu_image)).getDrawable());
		popupClick("Copy");
		serverSaw("FILE Copy a.txt");
		// The copy's progress dialog must close before the next long press, or the paste would
		// start while the copy is still pending.
		waitFor(() -> !files.progressDialog.isShowing());
		longPress(files, "Music");
		popupClick("Paste");
		// Paste on the Music row writes into the served folder on disk, so the result is checked
		// on the file system.
		waitFor(() -> new File(pc, "Music/a.txt").exists());

		longPress(files, "a.txt");
		popupClick("Delete");
		// Deleting asks twice: a confirmation dialog, then the "Delete file" alert.
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		press(alert("Delete file"), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !new File(pc, "a.txt").exists() && !rows(files).contains("a.txt"));

	}

	@Test
	public void playlistContextMovesAndLiveRefreshFollowsTheServer() throws Exception {
		connect(pc);
		final ProfileMenuActivity list = open("Playlist").get();
		longPress(list, "Night Drive");
		popupClick("Move to top");
		assertEquals("Night Drive", rows(list).get(0));
		serverSaw("LIST Move to top Night Drive done");

		longPress(list, "Blue Hour");
		popupClick("Play");
		serverSaw("LIST Play Blue Hour done");
		waitFor(() -> list.adapter.getSelectedItem() != null);
		assertEquals("Blue Hour", list.adapter.getSelectedItem().getName());

		// another client removes a track: the 400 ms poll sees the count change and reloads
		net().runMenuItem("media-remote", 3, "Playlist", "Morning Walk", 0, 5, true);
		waitFor(() -> rows(list).size() == 3);
		assertFalse(rows(list).contains("Morning Walk"));
	}

	@Test
	public void dialogsNoItemsInitialisingAndFailedCommand() throws Exception {
		connect(pc);
		ActivityController<ProfileMenuActivity> c = open("Files");
		final ProfileMenuActivity files = c.get();
		tap(files, "Empty");
		AlertDialog none = alert("No menu items");
		press(none, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "Files".equals(title(files)));
		close(c);

		// From here the server reports the menu as still initialising. start() is used instead of
		// open() because no rows ever arrive.
		server.setMenuInitialising();
		c = start("Playlist");
		final ProfileMenuActivity list = c.get();
		waitFor(() -> list.loadingDialog != null && list.loadingDialog.isShowing());
		assertEquals("Initialising menu…", shadowOf(list.loadingDialog).getMessage().toString());
		// The positive button of the loading dialog gives up and finishes the menu.
		press(list.loadingDialog, ProgressDialog.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
		close(c);

		// a copy that cannot be sent (connection closed) shows "command failed"
		final ProfileMenuActivity again = open("Files").get();
		// The connection is closed before the copy, so sending it fails.
		net().close(false);
		longPress(again, "a.txt");
		popupClick("Copy");
		waitFor(() -> !again.progressDialog.isShowing());
		assertEquals("The command failed.", shadowOf(alert("Copying…")).getMessage().toString());
	}

	@Test
	public void directoryNotSetShowsItsAlert() throws Exception {
		// With no root folder the Files menu has no directory, which brings up the "Directory not
		// set" alert instead of rows.
		connect(null);
		start("Files");
		AlertDialog alert = alert("Directory not set");
		assertTrue(shadowOf(alert).getMessage().toString().contains("choose a folder on the PC"));
	}

	@Test
	public void liteLicenceShowsTheAdPlaceholder() throws Exception {
		connect(pc);
		// the stand-in reports a trial: no ads; free or lite editions show the banner
		ActivityController<ProfileMenuActivity> c = open("Media");
		// With the trial licence the server reports, the banner layout stays GONE.
		assertEquals(View.GONE, c.get().findViewById(R.id.layout_ad_banner).getVisibility());
		close(c);
		// From here the application treats the licence as lite, which brings the full-version gate
		// and the banner.
		app.setLicenseInfo("lite");
		// free/lite: the remote's full-version gate first, "Try free" after its countdown
		tapButton("Media");
		final Dialog gate = ShadowDialog.getLatestDialog();
		// "Try free" starts disabled and is enabled only after the gate's countdown, so the test
		// waits before clicking it.
		waitFor(() -> gate.findViewById(R.id.btn_try_free).isEnabled());
		gate.findViewById(R.id.btn_try_free).performClick();
		// launch() is used directly because the tap already happened before the gate dialog.
		ProfileMenuActivity media = launch().get();
		RelativeLayout ad = (RelativeLayout) media.findViewById(R.id.layout_ad_banner);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}

}
