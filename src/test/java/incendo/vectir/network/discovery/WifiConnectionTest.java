/*
 * Exercises WifiConnection sessions against an in-process StandInServer on 127.0.0.1. Each test
 * starts the server on port 0 and reads the actual port back with getPort. A ReplyRecorder
 * listener then lets tests wait for replies by number, and ReplyRecorder.printed checks lines the
 * server logged. server(port) builds the DeviceInfo for a direct IP Wi-Fi server, and
 * client(password) builds the login details. ShadowHipriRoutes replaces two ConnectivityManager
 * calls so the mobile-route test can read what was requested.
 */
package incendo.vectir.network.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import incendo.vectir.androidclient.servers.AesCrypto;
import incendo.vectir.network.ConnectionInfo;
import incendo.vectir.network.Reply;
import incendo.vectir.network.ReplyRecorder;
import incendo.vectir.network.model.ConnectionType;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.network.model.ServerState;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** Wi-Fi/mobile sessions of WifiConnection against the stand-in PC server on 127.0.0.1 (TCP). */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectionTest {
	/**
	 * Not final: the wake test replaces it with a server started differently, and tearDown stops
	 * whichever one is current.
	 */
	private StandInServer server;
	private WifiConnection wifi;
	private final ReplyRecorder recorder = new ReplyRecorder();

	@Before
	public void setUp() throws Exception {
		// Printed lines are checked through static calls, so clearing them first keeps one test's
		// output from satisfying the next test's check.
		ReplyRecorder.clearPrinted();
		server = new StandInServer(null).start(0);
		wifi = new WifiConnection(RuntimeEnvironment.getApplication());
		wifi.addListener(recorder);
	}

	@After
	public void tearDown() {
		wifi.close(false);
		server.stop();
	}

	/**
	 * rssi holds the TCP port, version selects IP addressing and port selects the Wi-Fi server
	 * type.
	 */
	private DeviceInfo server(int port) {
		DeviceInfo device = new DeviceInfo();
		device.serialNumber = "PC";
		device.host = "127.0.0.1";
		device.rssi = port;
		device.version = ConnectionType.IP;
		device.port = ServerType.WIFI;
		device.speed = 1;
		return device;
	}

	private static ConnectionInfo client(byte[] password) {
		ConnectionInfo info = new ConnectionInfo();
		info.clientVersion = "1.0";
		info.deviceId = "device-id";
		info.screenWidth = 480;
		info.screenHeight = 800;
		info.password = password;
		return info;
	}

	private static byte[] password(String text) {
		// Turns the plain password into the encrypted bytes the login carries, with the same two
		// key strings on every call.
		return AesCrypto.encrypt(text, "KEY_PLACEHOLDER_1", "KEY_PLACEHOLDER_2");
	}

	@Test
	public void logsInAndReportsServerVersionAndTrialLicence() throws Exception {
		server.setPassword("secret");
		assertTrue(wifi.connectDevice(server(server.getPort()), client(password("secret"))));
		Reply login = recorder.await(8, 5000);
		assertNotNull(login);
		assertEquals(StandInServer.VERSION, login.getText());
		assertTrue(login.getLicenseInfo().startsWith("trial "));
		assertTrue(wifi.isRunning());
	}

	@Test
	public void wrongPasswordGivesReply20() throws Exception {
		server.setPassword("secret");
		wifi.connectDevice(server(server.getPort()), client(password("guess")));
		assertNotNull(recorder.await(20, 5000));
	}

	@Test
	public void unreachableServerRetriesThenGivesReply21() throws Exception {
		// Binding port 0 and closing the socket at once yields a port nothing listens on, so every
		// connect attempt is refused.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		assertFalse(wifi.connectDevice(server(port), client(null)));
		// The 100 ms waits are enough only because both reply 25 and reply 21 are expected to be
		// recorded by the time connectDevice has returned false.
		assertEquals("1", recorder.await(25, 100).getMessage());
		Reply failed = recorder.await(21, 100);
		assertTrue(failed.getMessage().contains("refused"));
	}

	@Test
	public void droppedConnectionGivesConnectionLost() throws Exception {
		wifi.connectDevice(server(server.getPort()), client(null));
		assertNotNull(recorder.await(8, 5000));
		server.stop();
		// With the server gone, this request is what makes the session notice the loss, within the
		// 10 s wait.
		wifi.requestProfileList();
		assertEquals("ConnectionLost", recorder.await(9, 10000).getMessage());
		assertFalse(wifi.isRunning());
	}

	@Test
	public void cancelClosesTheSession() throws Exception {
		wifi.connectDevice(server(server.getPort()), client(null));
		assertNotNull(recorder.await(8, 5000));
		wifi.close(false);
		// A close from the app ends with reply 9 as well, but with CloseRequest instead of
		// ConnectionLost.
		assertEquals("CloseRequest", recorder.await(9, 2000).getMessage());
		assertFalse(wifi.isRunning());
		assertTrue(ReplyRecorder.printed("session closed by the app", 2000));
	}

	/** The threads now running the session's send queue. */
	private static Set<Thread> senderThreads() {
		Set<Thread> found = new HashSet<Thread>();
		// Checks every frame of every live thread; the set keeps a thread only once even when
		// several of its frames match.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : t.getValue()) {
				if (frame.getClassName().equals("incendo.vectir.network.SendQueueThread")) {
					found.add(t.getKey());
				}
			}
		}
		return found;
	}

	@Test
	public void closedSessionEndsItsSenderThread() throws Exception {
		Set<Thread> before = senderThreads();
		wifi.connectDevice(server(server.getPort()), client(null));
		assertNotNull(recorder.await(8, 5000));
		Set<Thread> session = senderThreads();
		// Removing threads that existed before the connect leaves only the one this session
		// started, and the test expects exactly one.
		session.removeAll(before);
		assertEquals(1, session.size());
		wifi.close(false);
		Thread sender = session.iterator().next();
		// Waits up to 2 s for the sender to end after close, then checks that it has.
		sender.join(2000);
		assertFalse(sender.isAlive());
	}

	@Test
	public void profileDownloadsBackgroundMenusLayoutThenImagesById() throws Exception {
		wifi.connectDevice(server(server.getPort()), client(null));
		assertNotNull(recorder.await(8, 5000));
		wifi.requestBackground("media-remote");
		wifi.requestMenus("media-remote");
		wifi.requestLayout("media-remote");
		assertTrue(wifi.requestImages("media-remote", new int[]{3, 11}));
		Reply background = recorder.await(15, 5000);
		// The background comes back as reply 15 with count 0, while each image is a reply 15 whose
		// count is the requested id: 3 and then 11.
		assertEquals(0, background.getCount());
		assertNotNull(background.getImage());
		assertNotNull(recorder.await(18, 5000).getChars());
		assertNotNull(recorder.await(16, 5000).getChars());
		assertEquals(3, recorder.await(15, 5000).getCount());
		assertEquals(11, recorder.await(15, 5000).getCount());
	}

	@Test
	public void desktopSettingsStartTheFrameStream() throws Exception {
		wifi.connectDevice(server(server.getPort()), client(null));
		assertNotNull(recorder.await(8, 5000));
		// The desktop profile is marked open before startDesktop asks for the frame stream.
		wifi.setProfileOpen("pc-desktop", true);
		assertTrue(wifi.startDesktop(320, 240, 10, new int[]{0, 0, 0}));
		// Reply 13 carries a desktop frame image.
		assertNotNull(recorder.await(13, 5000).getImage());
		assertTrue(wifi.stopDesktop());
		assertTrue(ReplyRecorder.printed("leave desktop", 5000));
	}

	@Test
	public void idleSessionSendsKeepAlivePing() throws Exception {
		wifi.connectDevice(server(server.getPort()), client(null));
		assertNotNull(recorder.await(8, 5000));
		// Nothing is sent after the login, so the server's ping line within 8 s can only come from
		// the session's own keep-alive.
		assertTrue(ReplyRecorder.printed("[standin] ping", 8000));
	}

	@Test
	public void wakesTheServerBeforeConnectingAndOnDemand() throws Exception {
		server.stop();
		// Restarted through the three-argument start, after which the test expects the server's
		// log to show the magic packets it receives.
		server = new StandInServer(null).start("127.0.0.1", 0, true);
		DeviceInfo device = server(server.getPort());
		// For waking, model holds the MAC address, firmware the wake host, channel the wake port,
		// and batteryLevel asks for a wake before the connect.
		device.model = "00:11:22:33:44:55";
		device.firmware = "127.0.0.1";
		device.channel = server.getPort();
		device.paired = true;
		device.batteryLevel = ServerState.WAKE_BEFORE_CONNECT;
		wifi.connectDevice(device, client(null));
		assertTrue(ReplyRecorder.printed("WAKE: magic packet from 127.0.0.1 for 00:11:22:33:44:55", 2000));
		ReplyRecorder.clearPrinted();
		// The MAC is passed with dashes, while the expected log line shows it with colons.
		MagicPacketSender.send("66-77-88-99-AA-BB", "127.0.0.1", server.getPort());
		assertTrue(ReplyRecorder.printed("for 66:77:88:99:AA:BB", 2000));
	}

	/** The legacy HIPRI calls MobileDataRequester makes, which Robolectric's ConnectivityManager shadow lacks. */
	@Implements(ConnectivityManager.class)
	public static class ShadowHipriRoutes extends ShadowConnectivityManager {
		/**
		 * Static, so the test can read what the shadow saw; the values also stay set across tests
		 * in the same JVM.
		 */
		static String feature;
		static int route;

		@Implementation
		protected int startUsingNetworkFeature(int type, String name) {
			feature = name;
			return 1;
		}

		@Implementation
		protected boolean requestRouteToHost(int type, int host) {
			route = host;
			return true;
		}
	}

	@Test
	@Config(shadows = ShadowHipriRoutes.class)
	public void mobileServerStartsTheMobileRouteFirst() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports the HIPRI mobile network as connected, so the mobile path finds it up.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE_HIPRI, 0, true, NetworkInfo.State.CONNECTED));
		DeviceInfo device = server(server.getPort());
		device.port = ServerType.MOBILE;
		assertTrue(wifi.connectDevice(device, client(null)));
		assertEquals("enableHIPRI", ShadowHipriRoutes.feature);
		assertEquals(0x0100007F, ShadowHipriRoutes.route);
		assertNotNull(recorder.await(8, 5000));
	}
}
