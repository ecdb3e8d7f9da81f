package incendo.vectir.network.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import incendo.vectir.network.ConnectionInfo;
import incendo.vectir.network.ReplyRecorder;
import incendo.vectir.network.ServerListener;
import incendo.vectir.network.model.ConnectionType;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

/**
 * The jobs that need UDP port 58687 on both sides (discovery, host-name lookup, the UDP input bridge): the stand-in
 * runs in its own network namespace (stubs/server/netns.sh, 10.77.0.2; the app side is 10.77.0.1/24). Needs root and
 * the project root as working directory; skipped otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class UdpJobsTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set only when setUp brought the namespace up itself, so tearDown removes only a namespace
	 * this test created and leaves an existing one in place.
	 */
	private boolean createdNamespace;
	/**
	 * The server process; its standard output and error both go to log, which is the only way the
	 * tests see what the server received.
	 */
	private Process pc;
	private File log;
	private WifiConnection wifi;
	private final ReplyRecorder recorder = new ReplyRecorder();

	@Before
	public void setUp() throws Exception {
		// The relative paths below only resolve from the project root and ip netns needs root, so
		// the assumption makes JUnit skip the test instead of failing it.
		assumeTrue("root".equals(System.getProperty("user.name")) && new File("stubs/server/netns.sh").exists());
		if (!new File("/var/run/netns/standin-pc").exists()) {
			StandInServer.namespace("up");
			createdNamespace = true;
		}
		File classes = folder.newFolder("server");
		List<String> javac = new ArrayList<String>();
		javac.add(System.getProperty("java.home") + "/bin/javac");
		javac.add("-nowarn");
		javac.add("-d");
		javac.add(classes.getPath());
		try (Stream<java.nio.file.Path> files = Files.walk(new File("stubs/server/src").toPath())) {
			javac.addAll(files.map(Object::toString).filter(f -> f.endsWith(".java")).collect(Collectors.toList()));
		}
		// A non-zero javac exit fails setUp before any server process is started.
		assertEquals(0, new ProcessBuilder(javac).inheritIO().start().waitFor());
		log = folder.newFile("pc.log");
		pc = new ProcessBuilder("ip", "netns", "exec", "standin-pc", System.getProperty("java.home") + "/bin/java", "-cp",
				classes.getPath(), "standin.StandInServer", "10.77.0.2", "58687").redirectErrorStream(true).redirectOutput(log).start();
		assertTrue(printed("stand-in PC server", 10000));
		// The start line alone does not mean the port is listening, so a TCP probe retries every
		// 200 ms, each try with a 1 s connect timeout, until a connect succeeds or the assertion
		// fails after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket probe = new Socket()) {
				probe.connect(new InetSocketAddress("10.77.0.2", 58687), 1000);
				break;
			} catch (IOException e) {
				assertTrue(System.currentTimeMillis() < end);
				Thread.sleep(200);
			}
		}

		WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x01004D0A; // 10.77.0.1, lowest byte first as Android reports it
		dhcp.netmask = 0x00FFFFFF;
		shadowOf(manager).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("10.77.0.1"));
		shadowOf(manager).setConnectionInfo(info);
		wifi = new WifiConnection(RuntimeEnvironment.getApplication());
		wifi.addListener(recorder);
	}

	@After
	public void tearDown() throws Exception {
		// JUnit still runs @After when the assumption in setUp fails, so each field may be null
		// here.
		if (wifi != null) {
			wifi.close(false);
		}
		if (pc != null) {
			pc.destroy();
			// Waiting for the exit lets the process end before the namespace it runs in is taken
			// down.
			pc.waitFor();
		}
		if (createdNamespace) {
			StandInServer.namespace("down");
		}
	}

	/**
	 * Rereads the whole log every 100 ms; the do-while checks once even when ms is zero.
	 */
	private boolean printed(String text, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			if (new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(text)) {
				return true;
			}
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Other sessions on this host hold UDP 58687 for a few seconds after each login; the app needs it free. */
	private static void waitForFreeUdpPort() throws InterruptedException {
		// At most 100 tries 100 ms apart, about 10 s; when the port stays taken it returns without
		// failing and the test goes on.
		for (int i = 0; i < 100; i++) {
			// Binding and at once closing the socket only proves the port is free right now.
			try (DatagramSocket socket = new DatagramSocket(58687)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
	}

	private static ConnectionInfo client() {
		ConnectionInfo info = new ConnectionInfo();
		info.clientVersion = "1.0";
		return info;
	}

	@Test
	public void discoveryFindsThePcAndItsHostNameLeadsToIt() throws Exception {
		final List<DeviceInfo> found = new ArrayList<DeviceInfo>();
		// A one-element array, so the anonymous listener can store the finished type.
		final int[] finished = new int[1];
		waitForFreeUdpPort();
		wifi.attach(new ServerListener() {
			public void onServerFound(DeviceInfo device) {
				found.add(device);
			}

			public void onSearchFinished(int type) {
				finished[0] = type;
			}
		}, "1.0");
		// These checks run right after attach returns, so the test expects the search to have
		// reported its server and finished by then.
		assertEquals(1, found.size());
		DeviceInfo device = found.get(0);
		assertEquals("Stand-in PC", device.serialNumber);
		assertEquals("10.77.0.2", device.host);
		assertEquals(17, device.model.length());
		assertEquals(ServerType.WIFI, finished[0]);

		// a server saved by name: the address comes from "resolveip" before the TCP connect
		device.host = null;
		device.speed = 0;
		assertEquals(ConnectionType.HOSTNAME, device.version);
		waitForFreeUdpPort();
		assertTrue(wifi.connectDevice(device, client()));
		assertEquals("10.77.0.2", device.host);
		// Reply 8 is the login, so the TCP session came up at the resolved address.
		assertNotNull(recorder.await(8, 5000));
		assertTrue(printed("cmd=resolveip hostname=" + device.ssid, 1000));
	}

	@Test
	public void inputBridgeComesUpAndCarriesFastMouseMoves() throws Exception {
		DeviceInfo device = new DeviceInfo();
		device.host = "10.77.0.2";
		// As in WifiConnectionTest's server helper, rssi carries the TCP port, version the
		// addressing kind and port the server type.
		device.rssi = 58687;
		device.version = ConnectionType.IP;
		device.port = ServerType.WIFI;
		// the bridge comes up on every connection, however quickly the PC answers its probe
		for (int i = 0; i < 8; i++) {
			// Each pass after the first closes the previous session, so all 8 passes start a fresh
			// connection.
			if (i > 0) wifi.close(true);
			waitForFreeUdpPort();
			assertTrue(wifi.connectDevice(device, client()));
			// 27 follows the login (8), and may overtake it
			assertNotNull("connection " + i, recorder.await(27, 6000));
		}
		assertTrue(wifi.isInputBridgeAvailable());
		assertTrue(wifi.sendMouse("Desktop", 24577, 5, -3, true));
		// The mouse move travels over UDP, so only the server log shows that it arrived with these
		// values.
		assertTrue(printed("UDP COMMAND u target=Desktop id=24577 s1=5 s2=-3", 2000));
	}
}
