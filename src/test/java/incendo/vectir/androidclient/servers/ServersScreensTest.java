/*
 * Robolectric screen tests for the server list, the add and edit form and the server search. Each
 * test stores servers through SettingsStorage, opens the list through MainActivity's refresh
 * button, and drives rows, popup items, dialogs and results the way a user would. Activities
 * started for a result are not launched automatically: each is caught as an intent and then built
 * from that same intent. The Wi-Fi search test runs real UDP sockets on loopback against a
 * StandInServer. The Bluetooth tests feed adapter broadcasts by hand. Work posted to the main
 * looper only runs when the test idles it.
 */
package incendo.vectir.androidclient.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import incendo.vectir.androidclient.MainActivity;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.profiles.SelectProfileActivity;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.network.model.ServerState;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

/**
 * Each test gets a fresh application and shared preferences, so servers saved in one test are not
 * seen by another.
 */
@RunWith(RobolectricTestRunner.class)
public class ServersScreensTest {

	/**
	 * The same Application object is cast to VectirApplication later to read the current
	 * connection.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;

	/**
	 * MainActivity is only reached past the EULA, so every test first marks it as accepted.
	 */
	@Before
	public void acceptEula() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eulaAccepted", true).commit();
	}

	/**
	 * Builds a saved-server record with the test's fields. The name goes into serialNumber, the
	 * type into port and the default flag into locked. rssi is set to 58687, which the edit test
	 * reads back as the port after the custom port is turned off.
	 */
	private static DeviceInfo server(String name, int type, boolean isDefault) {
		DeviceInfo s = new DeviceInfo();
		s.deviceUuid = UUID.randomUUID();
		s.serialNumber = name;
		s.port = type;
		s.locked = isDefault;
		s.host = "127.0.0.1";
		s.model = "00:11:22:33:44:55";
		s.rssi = 58687;
		return s;
	}

	/** The launcher's refresh button opens the server list for result 1, with "startSearch". */
	private ServersActivity openServerList() {
		// Sets up MainActivity in full, so the refresh button's click handler is attached.
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_main_refresh).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertTrue(started.intent.getBooleanExtra("startSearch", false));
		// The list is built from the exact intent main started, so its extras, including
		// startSearch, reach ServersActivity as in the app.
		return Robolectric.buildActivity(ServersActivity.class, started.intent).setup().get();
	}

	/**
	 * Returns the first view under root whose text matches, or null. The null is how tests check
	 * that a popup has no such item.
	 */
	private static View withText(View root, CharSequence text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Taps a row, then the popup item with the given label. */
	private void popupAction(ServersActivity list, int row, int label) {
		// The list view and its items have to be populated again on each call, because rows can
		// change between actions.
		ListView lv = list.findViewById(R.id.lv_servers);
		shadowOf(lv).populateItems();
		// A tap on the row opens the popup. The item is then looked up by label in the latest
		// popup window Robolectric recorded.
		lv.performItemClick(lv.getChildAt(row), row, row);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View item = withText(popup.getContentView(), list.getString(label));
		// A missing item is not clicked and does not fail the call, so the Bluetooth case below
		// can check for a missing wake item afterwards.
		if (item != null) {
			item.performClick();
		}
		// Runs what the click posted to the main looper, such as dialogs and started activities,
		// before the caller asserts.
		idle();
	}

	private static void idle() {
		// Robolectric's paused main looper only runs queued tasks when told to. Without this,
		// posted dialogs and broadcasts would not appear.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void serverListShowsServersAndRunsEachPopupAction() throws Exception {
		// Port 0 lets the system choose a free port. Its number is stored as the office server's
		// wake port.
		DatagramSocket wolPort = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		// A receive that times out after three seconds fails the test instead of hanging when no
		// packet is sent.
		wolPort.setSoTimeout(3000);
		DeviceInfo office = server("Office PC", ServerType.WIFI, true);
		// paired marks Wake-on-LAN as on for this server. firmware and channel are the broadcast
		// address and port the wake packet goes to.
		office.paired = true;
		office.firmware = "127.0.0.1";
		office.channel = wolPort.getLocalPort();
		DeviceInfo laptop = server("Laptop", ServerType.BLUETOOTH, false);
		SettingsStorage.saveServer(office, app);
		SettingsStorage.saveServer(laptop, app);

		ServersActivity list = openServerList();
		ListView lv = list.findViewById(R.id.lv_servers);
		shadowOf(lv).populateItems();
		// Both saved servers produce a row. The default marker shows only on the office row,
		// because only that one was saved with locked set.
		assertEquals(2, lv.getChildCount());
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.tv_default).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.tv_default).getVisibility());

		// Wake sends a magic packet to the server's own broadcast address and port.
		popupAction(list, 0, R.string.wake);
		DatagramPacket magic = new DatagramPacket(new byte[200], 200);
		wolPort.receive(magic);
		wolPort.close();
		// A wake packet is 6 bytes of 0xFF plus 16 copies of the 6-byte MAC, 6 + 16 × 6 = 102
		// bytes. Byte 101 is the MAC's last byte, 0x55.
		assertEquals(102, magic.getLength());
		assertEquals((byte) 0x55, magic.getData()[101]);

		// Bluetooth servers have no wake item.
		popupAction(list, 1, R.string.connect);
		assertNull(withText(shadowOf(app).getLatestPopupWindow().getContentView(), list.getString(R.string.wake)));
		assertEquals(laptop.deviceUuid, ((VectirApplication) app).getConnection().deviceUuid);

		// Home-screen shortcut: name prompt, then the launcher broadcast for the profile list.
		list = openServerList();
		popupAction(list, 0, R.string.home_screen_shortcut);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button accepts the name prompt unchanged. The broadcast below shows that
		// its default is the server's name.
		idle();
		// The shortcut is checked on the newest broadcast the application recorded.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
		Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SelectProfileActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(office.deviceUuid.toString(), shortcut.getStringExtra("serverId"));
		assertEquals("Office PC", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		// Edit opens the form for that server.
		popupAction(list, 0, R.string.edit);
		// Edit starts the form for a result. The form is not launched here, only its intent is
		// checked.
		ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(EditServerActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(office.deviceUuid.toString(), edit.intent.getStringExtra("serverId"));

		// Set as default moves the single default flag.
		popupAction(list, 1, R.string.set_default);
		// After set default on row 1, the stored active server is the laptop and no longer the
		// office PC.
		assertEquals(laptop.deviceUuid, SettingsStorage.getActiveServer(app).deviceUuid);

		// Delete asks first.
		popupAction(list, 1, R.string.delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Delete first shows a confirmation naming the server. Storage is unchanged until its
		// positive button is clicked.
		assertEquals("Delete Laptop?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// One of the two servers is left in storage.
		assertEquals(1, SettingsStorage.loadServers(app).size());
		// Rows are populated again so that row 0 is the remaining office server for the connect
		// step.
		shadowOf(lv).populateItems();

		// Connect hands the server back to the launcher with result 2, which opens its profiles.
		popupAction(list, 0, R.string.connect);
		// Connect ends the list with result code 2 and sets the office server as the application's
		// connection.
		assertTrue(list.isFinishing());
		assertEquals(2, shadowOf(list).getResultCode());
		assertEquals(office.deviceUuid, ((VectirApplication) app).getConnection().deviceUuid);
		// The result carries no data. Main still opens the profile list for the office server, as
		// the asserts below check.
		shadowOf(main).receiveResult(new Intent(main, ServersActivity.class), 2, null);
		Intent profiles = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectProfileActivity.class.getName(), profiles.getComponent().getClassName());
		assertEquals(office.deviceUuid.toString(), profiles.getStringExtra("serverId"));
	}

	@Test
	public void longPressActsOnThePressedRow() {
		SettingsStorage.saveServer(server("First", ServerType.WIFI, false), app);
		SettingsStorage.saveServer(server("Second", ServerType.WIFI, false), app);
		ServersActivity list = openServerList();
		ListView lv = list.findViewById(R.id.lv_servers);
		shadowOf(lv).populateItems();
		// Tapping row 0 first selects "First". The long press must then move the selection to the
		// pressed row, not keep the earlier one.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		lv.getChildAt(1).performLongClick();
		assertEquals("Second", list.selectedServer.serialNumber);
	}

	@Test
	public void addServerValidatesTheFormAndSavesIt() {
		ServersActivity list = openServerList();
		list.findViewById(R.id.btn_add_server).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		// The type dialog opens with Wi-Fi already chosen, so accepting it unchanged asks for a
		// Wi-Fi server.
		assertTrue(((android.widget.RadioButton) types.findViewById(R.id.radio_wifi_server)).isChecked());
		types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		assertEquals("wifi", add.intent.getStringExtra("serverType"));
		EditServerActivity form = Robolectric.buildActivity(EditServerActivity.class, add.intent).setup().get();

		// The save button is found by its label, because the test does not look it up by id.
		Button save = (Button) withText(form.getWindow().getDecorView(), form.getString(R.string.save));
		save.performClick();
		// An empty name stops the save with an error on the name field.
		assertEquals(form.getString(R.string.enter_display_name), ((EditText) form.findViewById(R.id.editText_display_name)).getError().toString());
		((EditText) form.findViewById(R.id.editText_display_name)).setText("Office PC");
		// After the IP radio button is chosen, an empty IP is the next thing refused. The form
		// stays open.
		form.findViewById(R.id.radio_ip).performClick();
		save.performClick();
		assertEquals(form.getString(R.string.enter_valid_ip), ((EditText) form.findViewById(R.id.editText_ip)).getError().toString());
		assertFalse(form.isFinishing());

		((EditText) form.findViewById(R.id.editText_ip)).setText("127.0.0.1");
		// The port field stays disabled until the custom-port box is ticked.
		assertFalse(form.findViewById(R.id.editText_port).isEnabled());
		form.findViewById(R.id.chkbx_custom_port).performClick();
		assertTrue(form.findViewById(R.id.editText_port).isEnabled());
		((EditText) form.findViewById(R.id.editText_port)).setText("58700");
		form.findViewById(R.id.chkbx_password).performClick();
		((EditText) form.findViewById(R.id.editText_password)).setText("secret");
		form.findViewById(R.id.chkbx_wol).performClick();
		form.findViewById(R.id.radio_wol_everytime).performClick();
		((EditText) form.findViewById(R.id.editText_broadcast)).setText("127.0.0.1");
		// Ticking Wake-on-LAN with every-time mode makes the MAC required, so this save is refused
		// on the MAC field.
		save.performClick();
		// Wake-on-LAN needs the MAC.
		assertEquals(form.getString(R.string.enter_valid_mac), ((EditText) form.findViewById(R.id.editText_mac_addr)).getError().toString());
		((EditText) form.findViewById(R.id.editText_mac_addr)).setText("00:11:22:33:44:55");
		save.performClick();
		// The save goes through only after every required field is valid, and the form then
		// finishes.
		assertTrue(form.isFinishing());

		DeviceInfo saved = (DeviceInfo) SettingsStorage.loadServers(app).get(0);
		assertEquals("127.0.0.1", saved.host);
		// The custom port 58700 is stored in rssi. Wake-on-LAN sets paired, and the every-time
		// choice is stored in batteryLevel.
		assertEquals(58700, saved.rssi);
		assertEquals(ServerType.WIFI, saved.port);
		assertTrue(saved.paired);
		assertEquals(ServerState.EVERY_TIME, saved.batteryLevel);
		// The password's bytes must not show up as plain text in the stored payload.
		assertFalse(new String(saved.payload, StandardCharsets.ISO_8859_1).contains("secret"));
		assertEquals("secret", AesCrypto.decrypt(saved.payload, "KEY_PLACEHOLDER_1", "KEY_PLACEHOLDER_2"));

		// Even a cancelled result makes the list read storage again, so the new server appears as
		// row 0.
		shadowOf(list).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
		ListView lv = list.findViewById(R.id.lv_servers);
		shadowOf(lv).populateItems();
		assertEquals("Office PC", ((TextView) lv.getChildAt(0).findViewById(R.id.tvtitle)).getText().toString());
	}

	@Test
	public void editServerOpensFilledAndSaveReplacesIt() {
		DeviceInfo office = server("Office PC", ServerType.WIFI, false);
		// secure is set so that the form opens with the custom port ticked and shows 58700.
		office.secure = true;
		office.rssi = 58700;
		SettingsStorage.saveServer(office, app);
		ServersActivity list = openServerList();
		popupAction(list, 0, R.string.edit);
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		EditServerActivity form = Robolectric.buildActivity(EditServerActivity.class, edit).setup().get();

		EditText name = form.findViewById(R.id.editText_display_name);
		assertEquals("Office PC", name.getText().toString());
		assertEquals("127.0.0.1", ((EditText) form.findViewById(R.id.editText_ip)).getText().toString());
		assertEquals("58700", ((EditText) form.findViewById(R.id.editText_port)).getText().toString());
		name.setText("Den PC");
		// Unticking the custom port goes back to the default port.
		form.findViewById(R.id.chkbx_custom_port).performClick();
		// Calls the save handler directly. The view argument is not needed.
		form.btnSaveServerClick(null);

		// Saving an edit replaces the record with the same UUID instead of adding a second one.
		assertEquals(1, SettingsStorage.loadServers(app).size());
		DeviceInfo saved = SettingsStorage.getServer(office.deviceUuid, app);
		assertEquals("Den PC", saved.serialNumber);
		// With the custom port off, the stored port goes back to 58687.
		assertEquals(58687, saved.rssi);
	}

	@Test
	public void bluetoothServerMacIsStoredInTheFormTheAdapterAccepts() {
		Intent add = new Intent(app, EditServerActivity.class).putExtra("serverType", "bt");
		EditServerActivity form = Robolectric.buildActivity(EditServerActivity.class, add).setup().get();
		// A Bluetooth form hides the Wi-Fi section.
		assertEquals(View.GONE, form.findViewById(R.id.layout_wifi_1).getVisibility());
		((EditText) form.findViewById(R.id.editText_display_name)).setText("Laptop");
		((EditText) form.findViewById(R.id.editText_mac_addr)).setText("0a-1b-2c-3d-4e-5f");
		form.btnSaveServerClick(null);
		DeviceInfo saved = (DeviceInfo) SettingsStorage.loadServers(app).get(0);
		// The MAC is stored with colons and upper-case hex. BluetoothAdapter.checkBluetoothAddress
		// accepts only that form.
		assertEquals("0A:1B:2C:3D:4E:5F", saved.model);
		assertTrue(BluetoothAdapter.checkBluetoothAddress(saved.model));
	}

	@Test
	public void mobileServerHelpShowsOnceAndFromTheMenu() {
		Intent add = new Intent(app, EditServerActivity.class).putExtra("serverType", "mobile");
		EditServerActivity form = Robolectric.buildActivity(EditServerActivity.class, add).setup().get();
		// The help dialog opens by itself the first time a mobile-server form is shown. That first
		// copy ends with the hint line.
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(help).getMessage().toString();
		assertTrue(text.contains(form.getString(R.string.mobile_server_help_8)));
		assertTrue(text.endsWith(form.getString(R.string.help_dialog_hint)));
		help.dismiss();

		// Clears the record of the latest dialog, so a null below shows that the second open made
		// no help dialog of its own.
		ShadowAlertDialog.reset();
		form = Robolectric.buildActivity(EditServerActivity.class, add).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Help from the menu shows the same text without the hint.
		assertTrue(shadowOf(form).clickMenuItem(R.id.action_help));
		text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(text.contains(form.getString(R.string.mobile_server_help_1)));
		assertFalse(text.contains(form.getString(R.string.help_dialog_hint)));
	}

	/**
	 * The app broadcasts "discover" from UDP port 58687 and listens there; a stand-in server on the
	 * same network stack cannot bind that port too (that needs the namespace script). Here the
	 * broadcast goes to 127.0.0.1 (Wi-Fi shadows), the stand-in server answers a discover on its
	 * own port, and the test carries that answer to the app's port from another loopback address.
	 */
	@Test
	public void searchFindsTheStandInServerOverWifiAndSavesTheTickedOne() throws Exception {
		// The app's discovery socket needs UDP 58687, which a login's input bridge holds for a few seconds.
		for (int i = 0; i < 200; i++) {
			// Tries to bind the discovery port up to 200 times, 100 ms apart, so it waits at most
			// about 20 seconds for the port to be free.
			try {
				new DatagramSocket(58687).close();
				break;
			} catch (java.net.BindException busy) {
				Thread.sleep(100);
			}
		}
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		DhcpInfo dhcp = new DhcpInfo();
		// Together with the connection info below, this DHCP info decides where the app's Wi-Fi
		// broadcast goes. An all-ones netmask keeps it to that one address.
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0xFFFFFFFF;
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);

		ServersActivity list = openServerList();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		Button search = options.getButton(AlertDialog.BUTTON_POSITIVE);
		// Search stays disabled until at least one search type is ticked.
		assertFalse(search.isEnabled());
		((CheckBox) options.findViewById(R.id.chkbx_search_wifi)).setChecked(true);
		assertTrue(search.isEnabled());
		search.performClick();
		idle();
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// Only Wi-Fi was ticked, so the search is started with searchBt false.
		assertFalse(started.intent.getBooleanExtra("searchBt", true));

		// The server listens on a second loopback address, on a port of its choosing.
		StandInServer pc = new StandInServer(new File(".")).start("127.0.0.2", 0, true);
		// The relay uses the server's port number on a third loopback address, so the answers it
		// forwards come from that port.
		DatagramSocket relay = new DatagramSocket(new InetSocketAddress("127.0.0.3", pc.getPort()));
		try {
			// This discover request goes straight to the server. The app's own broadcast does not
			// reach it here, so the test asks for the answer itself.
			byte[] ask = "application=vectir wifi client clientversion=1.0 cmd=discover".getBytes(StandardCharsets.US_ASCII);
			relay.send(new DatagramPacket(ask, ask.length, InetAddress.getByName("127.0.0.2"), pc.getPort()));
			DatagramPacket answer = new DatagramPacket(new byte[512], 512);
			relay.setSoTimeout(3000);
			relay.receive(answer);

			ServerSearchActivity searching = Robolectric.buildActivity(ServerSearchActivity.class, started.intent).setup().get();
			ListView found = searching.findViewById(R.id.lv_found_servers);
			// Each answer that arrives adds a row, so one is sent at a time (one sent before the app's
			// socket is bound is lost).
			for (int i = 0; i < 150 && found.getAdapter().getCount() == 0; i++) {
				// Sends the answer every 30 rounds, about every 3 seconds, for up to 15 seconds,
				// until a row appears.
				if (i % 30 == 0) {
					relay.send(new DatagramPacket(answer.getData(), answer.getLength(), InetAddress.getByName("127.0.0.1"), 58687));
				}
				Thread.sleep(100);
				idle();
			}
			assertEquals(1, found.getAdapter().getCount());
			// Waits up to 10 seconds for the Wi-Fi search to end. After that, the progress dialog
			// must be closed.
			for (int i = 0; i < 100 && searching.wifiSearching; i++) {
				Thread.sleep(100);
			}
			Thread.sleep(100);
			idle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			shadowOf(found).populateItems();
			// Tapping the title ticks that server, and only ticked servers are saved.
			found.getChildAt(0).findViewById(R.id.tvtitle).performClick();
			searching.btnSaveServersClick(null);
			assertTrue(searching.isFinishing());
		} finally {
			relay.close();
			// The relay and the server are closed even when an assert above fails, so their ports
			// are freed.
			pc.stop();
		}
		DeviceInfo saved = (DeviceInfo) SettingsStorage.loadServers(app).get(0);
		// The saved record takes its name, its ssid field and its host from the server's answer.
		assertEquals("Stand-in PC", saved.serialNumber);
		assertEquals("standin-pc", saved.ssid);
		assertEquals("127.0.0.2", saved.host);
		assertEquals(ServerType.WIFI, saved.port);
	}

	@Test
	public void searchWithNoAnswerSaysNoServersFoundAndClosesOnOk() {
		// Only Bluetooth is searched, with the adapter on, so no UDP socket is involved.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent intent = new Intent(app, ServerSearchActivity.class).putExtra("searchWiFi", false).putExtra("searchBt", true);
		ServerSearchActivity searching = Robolectric.buildActivity(ServerSearchActivity.class, intent).setup().get();
		// Lets up to 5 seconds of looper time pass until the search has started discovery.
		for (int i = 0; i < 50 && !BluetoothAdapter.getDefaultAdapter().isDiscovering(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// No device was found before discovery finished, so the activity shows the no-servers
		// dialog.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		idle();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(searching.getString(R.string.no_servers_found_title), shadowOf(none).getTitle().toString());
		none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// OK on that dialog finishes the search. By then every receiver it registered is
		// unregistered.
		assertTrue(searching.isFinishing());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void searchListRowReusedForAnotherServerShowsThatServersTick() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent intent = new Intent(app, ServerSearchActivity.class).putExtra("searchWiFi", false).putExtra("searchBt", true);
		// The row views are used directly from the adapter, without populating the ListView.
		ServerSearchActivity searching = Robolectric.buildActivity(ServerSearchActivity.class, intent).setup().get();
		// The search task starts discovery on a background thread.
		for (int i = 0; i < 100 && !BluetoothAdapter.getDefaultAdapter().isDiscovering(); i++) {
			Thread.sleep(50);
			idle();
		}
		for (String address : new String[] {"00:11:22:33:44:55", "00:11:22:33:44:66"}) {
			BluetoothDevice pc = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			shadowOf(pc).setName("PC " + address);
			// Each ACTION_FOUND broadcast adds one found device, so two rows result.
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pc));
		}
		idle();
		ListView found = searching.findViewById(R.id.lv_found_servers);
		// A null convertView makes the adapter inflate a new row for server 0, which is then
		// ticked.
		View row = found.getAdapter().getView(0, null, found);
		row.findViewById(R.id.tvtitle).performClick();
		// Scrolling hands the first row's view to the second server.
		row = found.getAdapter().getView(1, row, found);
		assertFalse(((CheckBox) row.findViewById(R.id.chkbx_server)).isChecked());
		// The tick is stored on the found server itself, so server 0 stays active.
		assertTrue(((DeviceInfo) searching.foundServers.get(0)).active);
	}

	@Test
	public void searchOnADeviceWithoutBluetoothEndsWithNoServersFound() throws Exception {
		// With no Bluetooth adapter, a Bluetooth-only search must still end with the no-servers
		// dialog.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Intent intent = new Intent(app, ServerSearchActivity.class).putExtra("searchWiFi", false).putExtra("searchBt", true);
		ServerSearchActivity searching = Robolectric.buildActivity(ServerSearchActivity.class, intent).setup().get();
		String title = searching.getString(R.string.no_servers_found_title);
		// Polls for up to 5 seconds. String.valueOf turns a missing title into a string, so the
		// comparison is false instead of failing.
		for (int i = 0; i < 100 && !title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
