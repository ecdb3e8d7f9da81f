/*
 * Manages one client session to a desktop server over TCP. Discovery callbacks turn found hosts
 * into DeviceInfo records. connectDevice resolves the address, opens a socket with retries and
 * hands the streams to a Connection that logs in; the send and request methods forward to that
 * session and return false when none exists. Session results arrive in onResult and become Reply
 * objects sent to every registered ReplyListener, and log text travels the same way. A UDP input
 * bridge is opened after a result with code 1 and closed on disconnect by InputBridgeTask, and
 * desktop-profile input uses it when available. The fields session, serverInfo, inputBridge, lock
 * and reconnecting are shared with the background tasks and MobileDataRequester.
 */
package incendo.vectir.network.discovery;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import incendo.vectir.network.Connection;
import incendo.vectir.network.ConnectionInfo;
import incendo.vectir.network.SessionResult;
import incendo.vectir.network.NetworkClient;
import incendo.vectir.network.Reply;
import incendo.vectir.network.ReplyListener;
import incendo.vectir.network.ResultListener;
import incendo.vectir.network.ServerListener;
import incendo.vectir.network.model.ConnectionType;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.network.model.ServerState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

/**
 * Provides a wrapper for the underlying network socket for WiFi connectivity.
 * A session is initiated by {@link WifiConnection#connectDevice(DeviceInfo, ConnectionInfo) connectDevice}.
 */
public final class WifiConnection implements DiscoveryListener, NetworkClient, ResultListener, ServerListener {

	/**
	 * Set by connectDevice and read by the background tasks and the mobile data requester once a
	 * connection attempt starts.
	 */
	protected DeviceInfo serverInfo;
	/**
	 * Set only once connectDevice has a connected socket and not cancelled; cleared by close or
	 * DisconnectTask. Every forwarding method checks it for null first.
	 */
	Connection session;
	/**
	 * Created by attach and cancelled by stopDiscovery.
	 */
	protected DiscoveryClient discovery;
	/**
	 * Replaced and cleared only by InputBridgeTask; the desktop input paths use it only while
	 * isAvailable reports true.
	 */
	protected UdpCommandClient inputBridge;

	/**
	 * Holds ReplyListener objects in the order added; addListener skips duplicates, so each
	 * listener gets a reply once.
	 */
	private ArrayList listeners;
	private WifiManager wifiManager;
	/**
	 * Set by attach; onDeviceFound and the no-argument onSearchFinished do nothing while it is
	 * null.
	 */
	private ServerListener callback;
	protected Context context;
	protected String clientVersion;
	/**
	 * Non-null while a requester thread is running; startMobileData creates it and stopMobileData
	 * clears it, so at most one is started at a time.
	 */
	private MobileDataRequester mobileDataRequester;
	private Thread mobileDataThread;
	/**
	 * connectDevice waits on this monitor and ReconnectTimeoutTask notifies it.
	 */
	protected Object lock = new Object();
	/**
	 * Set by close and reset at the start of each connectDevice, which checks it after the wait,
	 * before each socket attempt and before login.
	 */
	private boolean cancelled;
	/**
	 * True while a connectDevice waits for ReconnectTimeoutTask; a second call during that time
	 * returns false at once.
	 */
	protected boolean reconnecting;
	protected long lastDisconnectTime;

	/**
	 * The context must provide WIFI_SERVICE, since getLocalAddress and discovery both read the
	 * WifiManager.
	 */
	public WifiConnection(Context context) {
		this.context = context;
		listeners = new ArrayList();
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		cancelled = false;
		reconnecting = false;
		// Backdated by 2000 ms so the first connectDevice call does not wait for a reconnect
		// timeout.
		lastDisconnectTime = System.currentTimeMillis() - 2000;
	}

	/**
	 * Sends the wake packet using model, which onDeviceFound fills with the MAC, plus firmware and
	 * channel. Any listed failure is logged and gives false. It pauses 500 ms after the attempt,
	 * whether or not it succeeded.
	 */
	private boolean wakeServer(DeviceInfo device) {
		logMessage("Sending magic packet");
		boolean sent = false;
		try {
			MagicPacketSender.send(device.model, device.firmware, device.channel);
			sent = true;
		}
		catch(UnknownHostException ex) {
			logMessage("WoL - UnknownHostException");
		} catch (SocketException ex) {
			logMessage("WoL - SocketException");
		} catch(IOException ex) {
			logMessage("WoL - IOException");
		} catch(IllegalArgumentException ex) {
			logMessage("WoL - IllegalArgumentException");
		}
		try {
			Thread.sleep(500);
		}
		catch(Exception ex) {
		}
		return sent;
	}

	/**
	 * Returns null instead of throwing when the name cannot be resolved; MobileDataRequester
	 * relies on that null to give up.
	 */
	public static final InetAddress resolveAddress(String hostName) {
		InetAddress address = null;
		try {
			address = InetAddress.getByName(hostName);
		}
		catch(UnknownHostException ex) {
		}
		return address;
	}

	/**
	 * Log text goes out as reply code 3 through the same listeners as session replies.
	 */
	private void logMessage(String message) {
		notifyListeners(new Reply(3, message));
	}

	/**
	 * Does nothing and returns true when a requester already exists. Otherwise it starts one and
	 * waits for mobileReady, and returns true whether or not readiness was seen.
	 */
	private boolean startMobileData() {
		boolean success = false;
		if(this.mobileDataRequester == null) {
			this.mobileDataRequester = new MobileDataRequester(this);
			this.mobileDataThread = new Thread(mobileDataRequester);
			this.mobileDataThread.start();
			try {
				int attempts=0, max_attempts=10;
				// Polls at most 10 times, 1 s apart, so the wait is about 10 s at worst.
				while(!this.mobileDataRequester.mobileReady.get() && attempts++ < max_attempts) {
					try {
						Thread.sleep(1000);
					}
					catch(Exception ex) {
					}
				}
				StringBuilder sb = new StringBuilder();
				sb.append("Connected after ");
				sb.append(String.valueOf(attempts));
				sb.append(" attempts");
			}
			catch(Exception ex) {
				stopMobileData();
				return false;
			}
		}
		success = true;
		return success;
	}

	/**
	 * Closes only the input bridge, through InputBridgeTask action 1; the session is left to close
	 * or DisconnectTask.
	 */
	private void closeConnectionAsync() {
		logMessage("OnConnectionClosed");
		// A connectDevice call within the next 2000 ms waits for ReconnectTimeoutTask first.
		lastDisconnectTime = System.currentTimeMillis();
		new InputBridgeTask(this, this).execute(new Integer[]{1});
	}

	@Override
	public final void onServerFound(DeviceInfo device) {
		if(this.cancelled)
			logMessage("Server connection cancelled");
	}

	/**
	 * Calls listeners on the caller's thread, which may be a task worker or the thread running
	 * connectDevice.
	 */
	protected final void notifyListeners(Reply response) {
		for(int index=0; index < this.listeners.size(); index++) {
			((ReplyListener)this.listeners.get(index)).onReply(response);
		}
	}

	@Override
	public final void addListener(ReplyListener listener) {
		if(!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	/**
	 * Stores the version that InputBridgeTask later sends, then starts discovery from the WiFi
	 * address; found servers come back through onDeviceFound.
	 */
	public final void attach(ServerListener listener, String clientVersion) {
		this.callback = listener;
		this.clientVersion = clientVersion;
		this.discovery = new DiscoveryClient(this, clientVersion, this.wifiManager);
		this.discovery.discover(getLocalAddress());
	}

	@Override
	public final void onResult(SessionResult message) {
		Reply response = null;
		// A code 1 result starts the input bridge connect in the background before the reply is
		// built, so reply 27 can arrive after reply 8.
		if(message.getCode() == 1) {
			new InputBridgeTask(this, this).execute(new Integer[]{0});
		}
		switch(message.getCode()) {
			case 1:
				response = new Reply(8);
				response.setDevice(this.serverInfo);
				response.setDone(message.isDone());
				response.setSuccess(message.isSuccess());
				response.setText(message.getText());
				response.setErrorCode(message.getErrorCode());
				response.setStatus(message.getStatus());
				response.setServerInfo(message.getServerName(), message.getServerFeatures(), message.getLicenseInfo(), message.getServerPlatform());
				break;

			// Codes 2 and 3 close the input bridge before reporting, so the bridge does not
			// outlive a failed or ended session.
			case 2:
				closeConnectionAsync();
				response = new Reply(21, "Failed to connect. Check your WiFi connection and make sure Vectir is running on your PC.");
				break;

			case 3:
				closeConnectionAsync();
				response = new Reply(9, message.getName());
				break;

			// Code 5 is only logged and leaves response null.
			case 5:
				if(message.getName() != null) {
					logMessage(message.getName());
				}
				break;

			case 6:
				response = new Reply(12);
				response.setItems(message.getItems());
				break;

			case 7:
				response = new Reply(13);
				response.setImage(message.getImage());
				break;

			case 8:
				response = new Reply(14);
				response.setChars(message.getChars());
				break;

			case 9:
				response = new Reply(15);
				response.setImage(message.getImage());
				response.setCount(message.getCount());
				response.setBytes(message.getBytes());
				break;

			case 10:
				response = new Reply(16);
				response.setChars(message.getChars());
				break;

			case 11:
				response = new Reply(17);
				response.setChars(message.getChars());
				break;

			case 12:
				response = new Reply(18);
				response.setChars(message.getChars());
				break;

			case 13:
				response = new Reply(19);
				response.setChars(message.getChars());
				break;

			case 14:
				response = new Reply(20);
				break;

			case 15:
				response = new Reply(23);
				response.setChars(message.getChars());
				break;

			case 16:
				response = new Reply(24);
				response.setBytes(message.getBytes());
				break;

			case 17:
				response = new Reply(26);
				response.setChars(message.getChars());
				break;

			case 18:
				response = new Reply(28);
				response.setChars(message.getChars());
				break;
		}
		// Codes with no case, such as 4, leave response null, and no reply is sent.
		if(response != null) {
			notifyListeners(response);
		}
	}

	@Override
	public final void onDeviceFound(String displayName, String hostName, String hostAddress, String mac) {
		if(this.callback != null) {
			DeviceInfo device = new DeviceInfo();
	        device.serialNumber = displayName;
	        device.ssid = hostName;
	        device.host = hostAddress;
	        device.model = mac;
	        // Fixed defaults for a discovered server. Speed 2 gives three connection attempts.
	        // lastSeen stays null, so connectDevice resolves ssid again before using host.
	        device.port = ServerType.WIFI;
	        // rssi is used as the TCP port when connectDevice opens the socket.
	        device.rssi = 58687;
	        device.channel = 7;
	        device.paired = true;
	        device.batteryLevel = ServerState.DEFAULT;
	        device.firmware = "255.255.255.255";
	        device.speed = 2;
	        device.version = ConnectionType.HOSTNAME;
	        this.callback.onServerFound(device);
		}
	}

	@Override
	public final void close(boolean blocking) {
		// The input bridge is closed first. Setting cancelled then stops a running connectDevice
		// at its next check.
		closeConnectionAsync();
		this.cancelled = true;
		if(this.session != null) {
			if(blocking) {
				DisconnectTask task = new DisconnectTask(this);
				try {
					task.execute(new Integer[0]);
					// Waits at most 2000 ms; a timeout or task failure is ignored and close
					// returns anyway.
					task.get(2000, TimeUnit.MILLISECONDS);
				}
				catch(Exception ex) {
				}
			}
			else {
				this.session.shutdown(false);
				this.session = null;
				if(this.serverInfo != null) {
					if(this.serverInfo.port == ServerType.MOBILE) {
						stopMobileData();
					}
				}
			}
		}
		else if(this.serverInfo != null && this.serverInfo.port == ServerType.MOBILE) {
			stopMobileData();
		}
	}

	@Override
	public final boolean isInputBridgeAvailable() {
		return this.inputBridge != null && this.inputBridge.isAvailable();
	}

	@Override
	public final boolean startDesktop(int width, int height, int delay, int[] settings) {
		return this.session != null
				 ? this.session.startDesktop(width, height, delay, settings)
				 : false;
	}

	@Override
	public final boolean connectDevice(DeviceInfo deviceInfo, ConnectionInfo connInfo) {
		boolean connected = false;
		long delay = System.currentTimeMillis() - this.lastDisconnectTime;
		// Clamped so a clock that moved backwards counts as an immediate reconnect.
		if(delay < 0L) {
			delay = 0L;
		}
		this.cancelled = false;
		if(this.reconnecting) {
			return false;
		}
		else {
			// Within 2000 ms of the last disconnect, blocks until ReconnectTimeoutTask fires at
			// the end of those 2000 ms (at least 20 ms later).
			if(delay < 2000L) {
				this.reconnecting = true;
				Timer timer = new Timer();
				// Example: a call 1500 ms after a disconnect waits 500 ms; one 1990 ms after gets
				// 10, which is raised to 20.
				long reconnectTimeout = 2000L - delay;
				if(reconnectTimeout < 20L) {
					reconnectTimeout = 20L;
				}
				logMessage("Waiting for reconnect timeout...");
				timer.schedule(new ReconnectTimeoutTask(this), reconnectTimeout);
				try {
					synchronized(this.lock) {
						// Released by ReconnectTimeoutTask, which also clears reconnecting; an
						// interrupt ends the wait early.
						this.lock.wait();
					}
				}
				catch(InterruptedException ex) {
				}
			}
			if(this.cancelled) {
				logMessage("Server connection cancelled");
				return false;
			}
			String errorMessage = null;
			this.clientVersion = connInfo.clientVersion;
			this.serverInfo = deviceInfo;
			// HIPRI mobile data is only requested on FROYO and later.
			if(deviceInfo.port == ServerType.MOBILE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				startMobileData();
			}
			if(deviceInfo.paired && deviceInfo.batteryLevel == ServerState.WAKE_BEFORE_CONNECT) {
				wakeServer(deviceInfo);
			}
			logMessage("Starting WiFi connection");
			SocketFactory factory = SocketFactory.getDefault();
			InetAddress serverAddress = null;
			OutputStream os = null;
			InputStream is = null;
			// Counts finished attempts; with speed 2 the loop makes attempts 0, 1 and 2, then
			// stops when retries reaches 3.
			int retries=0;
			while(true) {
				// true means the saved host is recent enough to use directly, so the ssid is not
				// looked up again this round.
				boolean relookup = false;
				try {
					// A saved host seen within the last 30 minutes is used without a new lookup
					if(deviceInfo.host != null && deviceInfo.version == ConnectionType.HOSTNAME) {
						if(deviceInfo.lastSeen != null) {
							long now = new Date(System.currentTimeMillis()).getTime();
							// Compares whole-minute counts: a lastSeen at minute 971 and now at
							// minute 1000 differ by 29, so the saved host is used.
							if(now / 60000L - deviceInfo.lastSeen.getTime() / 60000L < 30L) {
								relookup = true;
							}
						}
					}
					// The name is first resolved through discovery; if that yields nothing, ssid
					// itself is resolved, and a resolved name is saved into host for later rounds.
					if(deviceInfo.ssid != null && deviceInfo.version == ConnectionType.HOSTNAME && !relookup) {
						DiscoveryClient client = new DiscoveryClient(this, null, this.wifiManager);
						String hostName = client.resolveHost(deviceInfo.ssid, getLocalAddress());
						if(hostName == null) {
							serverAddress = InetAddress.getByName(deviceInfo.ssid);
						}
						else {
							serverAddress = InetAddress.getByName(hostName);
							deviceInfo.host = hostName;
						}
					}
					else if(deviceInfo.host != null) {
						serverAddress = InetAddress.getByName(deviceInfo.host);
					}
				}
				catch(UnknownHostException ex) {
					if(errorMessage == null) {
						ex.getMessage();
					}
					logMessage("UnknownHostException - " + ex.getMessage());
					// When the ssid lookup failed, falls back once to the saved host; in the
					// relookup case the host was what failed, so it is not tried again.
					if(deviceInfo.host != null && !relookup) {
					    logMessage("Trying saved IP address");
						try {
							serverAddress = InetAddress.getByName(deviceInfo.host);
						}
						catch(Exception exc) {
						}
					}
				}
				// Cleared every round, so the error reported at the end comes only from the last
				// socket attempt.
				errorMessage = null;
				// serverAddress lives outside the loop, so a later failed lookup keeps the address
				// from an earlier round.
				if(serverAddress != null && !this.cancelled) {
					StringBuilder sb = new StringBuilder();
					sb.append("Connecting to ");
					sb.append(serverAddress.toString());
					logMessage(sb.toString());
					Socket sock = null;
					try {
						sock = factory.createSocket();
						InetSocketAddress sockAddr = new InetSocketAddress(serverAddress, deviceInfo.rssi);
						// The same 4000 ms limit applies to the connect and to later blocking
						// reads on the socket.
						sock.setSoTimeout(4000);
						sock.connect(sockAddr, 4000);
						sock.setTcpNoDelay(true);
						logMessage("Socket created");
						os = sock.getOutputStream();
						is = sock.getInputStream();
					}
					catch(Exception ex) {
						errorMessage = ex.getMessage();
						sb = new StringBuilder();
						sb.append("Socket exception - ");
						sb.append(ex.getMessage());
						logMessage(sb.toString());
					}
					// A close during the connect counts as a failure even when both streams were
					// obtained.
					if(os == null || is == null || this.cancelled) {
						connected = false;
					} else {
						connected = true;
					}
					// A socket that failed or was cancelled is closed here; a connected one stays
					// open for the session.
					if(!connected && sock != null) {
						try {
							sock.close();
						}
						catch(Exception ex) {
						}
					}
				}
				// Reply 25 carries the 1-based number of the attempt that just failed. No sleep or
				// reply follows the last attempt, because retries then equals speed.
				if(!connected && retries < deviceInfo.speed) {
					StringBuilder sb = new StringBuilder();
					sb.append(String.valueOf(retries+1));
					notifyListeners(new Reply(25, sb.toString()));
					// With WAKE_ON_RETRY, paired servers get a wake packet before each retry
					// rather than before the first attempt.
					if(deviceInfo.paired && deviceInfo.batteryLevel == ServerState.WAKE_ON_RETRY) {
						wakeServer(deviceInfo);
					}
					try {
						if(!this.cancelled) Thread.sleep(1000);
					}
					catch(Exception ex) {
					}
				}
				// A failed recent host gets lastSeen set to the epoch, which is far more than 30
				// minutes old, so the next round looks the ssid up again.
				if(!connected && relookup && deviceInfo.ssid != null) {
					deviceInfo.lastSeen = new Date(0);
				}
				retries++;
				// Stops on success, after speed + 1 attempts, or when close has set cancelled.
				if(connected || retries > deviceInfo.speed || this.cancelled) break;
			}
			if(connected && !this.cancelled) {
				// The session takes over the socket streams and reports back through onResult;
				// connected then becomes the login result.
				this.session = new Connection(1);
				this.session.setStreams(os, is);
				this.session.setListener(this);
				InetAddress localAddress = getLocalAddress();
				connected = this.session.login(localAddress.toString(), connInfo);
			}
			else {
				// A cancelled attempt sends no failure reply; otherwise reply 21 carries the last
				// socket error or a default text.
				if(!this.cancelled) {
					if(errorMessage == null) {
						errorMessage = "Failed to connect to server";
					}
					notifyListeners(new Reply(21, errorMessage));
				}
				connected = false;
			}
			if(this.cancelled)
				logMessage("Server connection cancelled");
			return connected;
		}
	}

	@Override
	public final boolean requestStatus(String name) {
		return this.session != null
				 ? this.session.requestStatus(name)
				 : false;
	}

	/**
	 * Each sendCommand call passes a fixed command number, then the id, two string values and
	 * three trailing arguments; the short forms pass -1, -1 and false for those three.
	 */
	@Override
	public final boolean sendKey(String profile, int id) {
		return this.session != null
				 ? this.session.sendCommand(profile, 119, id, null, null, -1, -1, false)
				 : false;
	}

	/**
	 * profile must not be null. When a desktop session is shown and the bridge is available, the
	 * position goes over UDP and true is returned without a session call.
	 */
	@Override
	public final boolean sendPosition(String profile, int value1, int value2, int code) {
		boolean success = true;
		if(profile.equals("Desktop") && this.session != null && this.session.isDesktop()
				&& this.inputBridge != null && this.inputBridge.isAvailable()) {
			this.inputBridge.sendStatus(128, code, value1, value2);
		}
		else {
			success = this.session != null
					 ? this.session.sendPosition(profile, value1, value2, code)
					 : false;
		}
		return success;
	}

	@Override
	public final boolean sendMouse(String profile, int id, int value1, int value2, boolean useInputBridge) {
		boolean bridgeCommand = false;
		if(this.session != null) {
			switch(id) {
				case 24576:
				case 24577:
				case 24582:
				case 24583:
				    bridgeCommand = true;
				    break;
				default:
					bridgeCommand = false;
					break;
			}
		}
		else {
			bridgeCommand = false;
		}
		// session is non-null here because bridgeCommand is only true when a session exists.
		if(bridgeCommand && useInputBridge && this.inputBridge != null && this.inputBridge.isAvailable()) {
			if(this.session.isBusy()) {
				this.inputBridge.sendStatus(117, id, value1, value2);
			}
			else {
				this.inputBridge.sendCommand(profile, id, String.valueOf(value1), String.valueOf(value2));
			}
			return true;
		}
		// Any other id, or a case where the bridge is not used, is sent as command 117 with both
		// values as decimal strings.
		return (this.session != null)
				 ? this.session.sendCommand(profile, 117, id, String.valueOf(value1), String.valueOf(value2), -1, -1, false)
				 : false;
	}

	@Override
	public final boolean runMenuItem(String profile, int command, String menu, String item) {
		return this.session != null
				 ? this.session.sendCommand(profile, 112, command, menu, item, -1, -1, false)
				 : false;
	}

	@Override
	public final boolean runMenuItem(String profile, int command, String menu, String item, int contextMenu, int action, boolean flag) {
		return this.session != null
				 ? this.session.sendCommand(profile, 112, command, menu, item, contextMenu, action, flag)
				 : false;
	}

	@Override
	public final boolean sendButton(String profile, int id, boolean flag) {
		boolean desktop = false;
		if(profile.equals("Desktop") && this.session != null && this.session.isDesktop()) {
	        desktop = true;
	    }
	    else {
			desktop = false;
        }
		if(desktop && this.inputBridge != null && this.inputBridge.isAvailable()) {
			this.inputBridge.sendStatus(128, id, flag ? 1 : 0, 0);
			return true;
		}
		return (this.session != null)
				 ? (flag
						? this.session.sendCommand(profile, 113, id, "true", null, -1, -1, false)
						: this.session.sendCommand(profile, 113, id, "false", null, -1, -1, false))
				 : false;
	}

	@Override
	public final boolean sendMenuBack(String profile, String menu) {
		return this.session != null
				 ? this.session.sendCommand(profile, 118, 0, menu, null, -1, -1, false)
				 : false;
	}

	@Override
	public final boolean requestMenuImages(String profile, String menu, int[] indices) {
		return this.session != null
				 ? this.session.requestMenuImages(profile, menu, indices)
				 : false;
	}

	@Override
	public final boolean setProfileOpen(String name, boolean open) {
		return this.session != null
				 ? this.session.setProfileOpen(name, open)
				 : false;
	}

	@Override
	public final boolean requestDetails(String name, boolean landscape, int width, int height) {
		return this.session != null
				 ? this.session.requestDetails(name, landscape, width, height)
				 : false;
	}

	@Override
	public final boolean requestImages(String name, int[] ids) {
		return this.session != null
				 ? this.session.requestImages(name, ids)
				 : false;
	}

	@Override
	public final boolean requestMenuCount(String profile, String[] path) {
		return this.session != null
				 ? this.session.requestMenuCount(profile, path)
				 : false;
	}

	@Override
	public final boolean sendSearch(String profile, String[] path, String query) {
		return this.session != null
				 ? this.session.sendSearch(profile, path, query)
				 : false;
	}

	@Override
	public final boolean requestMenu(String profile, String[] path, boolean recursive) {
		return this.session != null
				 ? this.session.requestMenu(profile, path, recursive)
				 : false;
	}

	@Override
	public final void onSearchFinished(int serverType) {
		notifyListeners(new Reply(21, "Failed to connect. Existing server not found"));
	}

	@Override
	public final void removeListener(ReplyListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public final boolean requestProfileList() {
		return this.session != null
				 ? this.session.requestProfileList()
				 : false;
	}

	@Override
	public final boolean requestBackground(String name) {
		return this.session != null
				 ? this.session.requestImage(name, 0)
				 : false;
	}

	@Override
	public final boolean sendText(String profile, String text) {
		return this.session != null
				 ? this.session.sendCommand(profile, 114, 0, text, null, -1, -1, false)
				 : false;
	}

	@Override
	public final boolean stopDesktop() {
		return this.session != null
				 ? this.session.stopDesktop()
				 : false;
	}

	@Override
	public final boolean requestProfileIcon(String name) {
		return this.session != null
				 ? this.session.requestProfileIcon(name)
				 : false;
	}

	@Override
	public final boolean isRunning() {
		return this.session != null
				 ? this.session.isRunning()
				 : false;
	}

	@Override
	public final boolean requestMenus(String name) {
		return this.session != null
				 ? this.session.requestMenus(name)
				 : false;
	}

	@Override
	public final void onSearchFinished() {
		if(this.callback != null) {
			this.callback.onSearchFinished(ServerType.WIFI);
		}
	}

	@Override
	public final boolean requestLayout(String name) {
		return this.session != null
				 ? this.session.requestLayout(name)
				 : false;
	}

	/**
	 * Returns null if the WiFi address cannot be turned into an InetAddress; connectDevice and the
	 * mobile route code use this value.
	 */
	public final InetAddress getLocalAddress() {
		WifiManager wimanager = this.wifiManager;
		WifiInfo wifiInfo = wimanager.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();

		// The address is reported with the lowest byte first
		byte[] ipAddress = new byte[4];
		// The int holds the first octet in its lowest byte: 0x0501A8C0 unpacks to 192.168.1.5.
		ipAddress[0] = (byte) (ip & 0xFF);
		ipAddress[1] = (byte) ((ip >> 8) & 0xFF);
		ipAddress[2] = (byte) ((ip >> 16) & 0xFF);
		ipAddress[3] = (byte) ((ip >> 24) & 0xFF);

		InetAddress localAddress = null;
		try {
			localAddress = InetAddress.getByAddress(ipAddress);
		}
		catch(UnknownHostException ex) {
		}

		return localAddress;
	}

	/**
	 * Safe to call before attach, because it does nothing while discovery is null.
	 */
	public final void stopDiscovery() {
		if(this.discovery != null) {
			this.discovery.cancel();
		}
	}

	/**
	 * Clearing running ends the requester's loops at their next check. The HIPRI feature is then
	 * released, and the field is cleared so the next startMobileData starts a new thread.
	 */
	protected final void stopMobileData() {
		if(this.mobileDataRequester == null) {
			return;
		}
		this.mobileDataRequester.running.set(false);
		this.mobileDataRequester.stop();
		this.mobileDataRequester = null;
	}
}
