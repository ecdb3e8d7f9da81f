/*
 * Robolectric tests for BluetoothManager's discovery and its RFCOMM login. Discovery takes found
 * devices from ACTION_FOUND broadcasts and reports them, and the end of the search, to a
 * ServerListener. The PC's end of each socket is a standin Session running on its own thread over
 * the shadow socket's piped streams. Replies reach a ReplyRecorder, whose await picks out a reply
 * code within a timeout. The second test swaps in a device shadow that refuses the first socket,
 * to check what a retry leaves open.
 */
package incendo.vectir.network.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import incendo.vectir.network.ConnectionInfo;
import incendo.vectir.network.Reply;
import incendo.vectir.network.ReplyRecorder;
import incendo.vectir.network.ServerListener;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import standin.Session;
import standin.StandInServer;

/** Bluetooth discovery through the adapter's broadcasts and an RFCOMM session on Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {
	/**
	 * Set from the discovery listener's callbacks and read by the first test's asserts.
	 */
	private DeviceInfo found;
	private int progress;

	@Test
	public void discoversThePcAndLogsInOverRfcomm() throws Exception {
		// Without these permissions granted, the shadow adapter would refuse discovery and connect
		// calls.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothManager bluetooth = new BluetoothManager();
		ReplyRecorder recorder = new ReplyRecorder();
		bluetooth.addListener(recorder);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		bluetooth.startDiscovery(new ServerListener() {
			public void onServerFound(DeviceInfo device) {
				found = device;
			}

			public void onSearchFinished(int type) {
				progress = type;
			}
		}, activity);
		BluetoothDevice pc = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
		shadowOf(pc).setName("Stand-in PC");
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pc));
		// Discovery has to end before the looper runs, so that both broadcasts are handled on the
		// same idle.
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Stand-in PC", found.serialNumber);
		assertEquals("00:11:22:AA:BB:CC", found.model);
		assertEquals(ServerType.BLUETOOTH, found.port);
		// The finished callback reports the Bluetooth type.
		assertEquals(ServerType.BLUETOOTH, progress);

		// the PC's end of the RFCOMM socket: the stand-in's session handling on the socket's piped streams
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(found.model)
				.createRfcommSocketToServiceRecord(BluetoothManager.SERVICE_UUID);
		// The sink gives the bytes the app writes, and the feeder carries bytes the app reads, so
		// the session serves as the PC.
		final InputStream fromApp = shadowOf(socket).getOutputStreamSink();
		final OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
		final Session session = new Session(new StandInServer(null));
		// The session blocks on its stream, so it runs on its own thread. The connect below would
		// stall if it ran inline.
		new Thread(new Runnable() {
			public void run() {
				try {
					session.serve(fromApp, toApp);
				} catch (IOException e) {
					// the app closed its end
				}
			}
		}).start();
		ConnectionInfo info = new ConnectionInfo();
		info.clientVersion = "1.0";
		bluetooth.connectDevice(found, info);
		// Reply code 8 is the login answer. It carries the server's version string.
		Reply login = recorder.await(8, 5000);
		assertNotNull(login);
		assertEquals(StandInServer.VERSION, login.getText());
		bluetooth.requestProfileList();
		// Reply code 23 answers the profile-list request, which shows that the session is still
		// working after login.
		assertNotNull(recorder.await(23, 5000));
		bluetooth.close(false);
	}

	/** A new RFCOMM socket for each try, as on a device: the PC refuses the first, and serves the others. */
	@Implements(BluetoothDevice.class)
	public static class RefusedOnceSockets extends ShadowBluetoothDevice {
		/**
		 * Static so the test can count and inspect sockets made inside the shadow. The test clears
		 * it before use.
		 */
		static final List<BluetoothSocket> made = new ArrayList<BluetoothSocket>();

		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			made.add(socket);
			// The first socket is closed before it is returned, so the manager's first connect
			// attempt fails.
			if (made.size() == 1) {
				socket.close();
				return socket;
			}
			final InputStream fromApp = shadowOf(socket).getOutputStreamSink();
			final OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
			new Thread(new Runnable() {
				public void run() {
					try {
						new Session(new StandInServer(null)).serve(fromApp, toApp);
					} catch (IOException e) {
						// the app closed its end
					}
				}
			}).start();
			return socket;
		}
	}

	@Test
	@Config(shadows = RefusedOnceSockets.class)
	public void refusedFirstTryLeavesTheConnectedSocketOpen() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		RefusedOnceSockets.made.clear();
		BluetoothManager bluetooth = new BluetoothManager();
		ReplyRecorder recorder = new ReplyRecorder();
		bluetooth.addListener(recorder);
		DeviceInfo pc = new DeviceInfo();
		pc.model = "00:11:22:AA:BB:CC";
		pc.port = ServerType.BLUETOOTH;
		ConnectionInfo info = new ConnectionInfo();
		info.clientVersion = "1.0";
		bluetooth.connectDevice(pc, info);
		assertNotNull(recorder.await(8, 5000));
		// One refused try and one successful retry make exactly two sockets.
		assertEquals(2, RefusedOnceSockets.made.size());
		// the five seconds the first try was given run out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(RefusedOnceSockets.made.get(1).isConnected());
		bluetooth.close(false);
	}
}
