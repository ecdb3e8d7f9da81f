/*
 * Stand-in for the companion PC server that the app remote-controls (not part of the app, no
 * Android): UDP discover / resolveip / udpCommandsAvailable answers, the UDP input bridge, a
 * wake-on-LAN listener, and TCP sessions served by Session over the state in PcState. Its licence
 * info says unregistered (trial) unless a start option asks for the lesser free or lite licence;
 * nothing makes it report a full licence.
 *
 *   javac -d target/server $(find stubs/server -name '*.java')
 *   java -cp target/server standin.StandInServer [address=127.0.0.1] [port=58687] [folder] [password]
 *       [--licence free|lite] [--version X.Y.Z.W] [--remote-state not-installed|closing|launching|landscape]
 *
 * Options may stand anywhere among the positional arguments. Without a folder the Files menu
 * answers "Directory not set". --version sets the server version of the login reply (default
 * VERSION); the replies keep the formats the app reads from servers of 3.5.0.0 and later (the
 * layout's checkbox byte from 3.7.1.0 on), so versions from 3.1.0.0 to below 3.5.0.0 are refused;
 * the app itself refuses anything below 3.1.0.0 after the login. --remote-state is the Media
 * Player remote's application state in its details (setRemoteState).
 * Tests: new StandInServer(folder).start(port) ... stop(), with setLicence / setVersion /
 * setRemoteState as the options; Bluetooth: new Session(server).serve(in, out).
 * Replies go only to loopback or to hosts on the server's own /24 (the project's network namespace).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class StandInServer {
	/** The default server version of the login reply: the newest one the app's feature checks name. */
	public static final String VERSION = "3.7.5.0";

	final PcState pc;
	final long started = System.currentTimeMillis();
	volatile String password;
	/** Login reply: the server version and the licence word ("trial", "free" or "lite"; never "full"). */
	volatile String version = VERSION, licence = "trial";
	private InetAddress address;
	private ServerSocket tcp;
	private DatagramSocket udp, wake;
	private volatile boolean running;
	private final java.util.Set<Socket> sessions = java.util.Collections.synchronizedSet(new java.util.HashSet<Socket>());

	public StandInServer(File folder) {
		System.setProperty("java.awt.headless", "true");
		this.pc = new PcState(folder == null ? null : folder.getAbsoluteFile(), "standin-pc", "Stand-in PC");
	}

	public static void main(String[] args) throws Exception {
		java.util.List<String> positional = new java.util.ArrayList<String>();
		String licence = null, version = null, state = null;
		for (int i = 0; i < args.length; i++) {
			if (!args[i].startsWith("--")) {
				positional.add(args[i]);
				continue;
			}
			if (i + 1 >= args.length) usage(args[i] + " needs a value");
			if (args[i].equals("--licence")) licence = args[++i];
			else if (args[i].equals("--version")) version = args[++i];
			else if (args[i].equals("--remote-state")) state = args[++i];
			else usage("unknown option " + args[i]);
		}
		if (positional.size() > 4) usage("too many arguments");
		File folder = positional.size() > 2 ? new File(positional.get(2)) : null;
		if (folder != null && !folder.isDirectory()) usage("not a folder: " + folder);
		StandInServer s = new StandInServer(folder);
		try {
			if (licence != null) s.setLicence(licence);
			if (version != null) s.setVersion(version);
			if (state != null) s.setRemoteState(state);
		} catch (IllegalArgumentException e) {
			usage(e.getMessage());
		}
		if (positional.size() > 3) s.setPassword(positional.get(3));
		s.setMenuInitialising();
		s.start(positional.size() > 0 ? positional.get(0) : "127.0.0.1", positional.size() > 1 ? Integer.parseInt(positional.get(1)) : 58687, true);
		log("stand-in PC server " + s.version + " on " + s.address.getHostAddress() + ":" + s.getPort() + ", folder " + (s.pc.root != null ? s.pc.root : "none (Directory not set)")
				+ (s.password != null ? ", password set" : "") + " (licence: " + (s.licence.equals("trial") ? "unregistered trial" : s.licence) + ")"
				+ (state != null ? ", remote " + state : ""));
		Thread.currentThread().join();
	}

	private static void usage(String problem) {
		System.err.println(problem);
		System.err.println("usage: StandInServer [address] [port] [folder] [password] [--licence free|lite] [--version X.Y.Z.W]"
				+ " [--remote-state not-installed|closing|launching|landscape]");
		System.exit(2);
	}

	/** The licence word of the login reply: "trial" (unregistered, the default), "free" or "lite". Nothing else, never "full". */
	public void setLicence(String licence) {
		if (!licence.equals("trial") && !licence.equals("free") && !licence.equals("lite")) throw new IllegalArgumentException("--licence: free or lite");
		this.licence = licence;
	}

	/** The server version of the login reply, X.Y.Z.W: below 3.1.0.0 (the app refuses it) or from 3.5.0.0 on. */
	public void setVersion(String version) {
		if (!version.matches("[0-9]+(\\.[0-9]+){3}")) throw new IllegalArgumentException("--version: X.Y.Z.W, e.g. 3.7.0.0");
		if (!older(version, "3.1.0.0") && older(version, "3.5.0.0")) {
			throw new IllegalArgumentException("--version: below 3.1.0.0 or from 3.5.0.0 on (the app reads other list, menu and layout formats from servers in between)");
		}
		this.version = version;
	}

	/** True if version a (X.Y.Z.W) comes before b, part by part. */
	static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length && i < y.length; i++) {
			int d = Integer.parseInt(x[i]) - Integer.parseInt(y[i]);
			if (d != 0) return d < 0;
		}
		return false;
	}

	public void setPassword(String password) {
		this.password = password == null || password.isEmpty() ? null : password;
	}

	/** TCP only, on 127.0.0.1 (port 0 = any free port): what in-process tests use. */
	public StandInServer start(int port) throws IOException {
		return start("127.0.0.1", port, false);
	}

	/** TCP on address:port; with udp also UDP on the same port and the wake-on-LAN port 7 (if it can bind). */
	public synchronized StandInServer start(String host, int port, boolean withUdp) throws IOException {
		address = InetAddress.getByName(host);
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(address, port));
		running = true;
		thread("tcp", new Runnable() { public void run() { acceptLoop(); } });
		if (withUdp) {
			try {
				udp = udpSocket(tcp.getLocalPort());
			} catch (IOException e) {
				log("UDP port " + getPort() + " not bound (" + e.getMessage() + "): TCP only");
				return this;
			}
			thread("udp", new Runnable() { public void run() { udpLoop(udp); } });
			try {
				wake = udpSocket(7);
				thread("wake", new Runnable() { public void run() { udpLoop(wake); } });
			} catch (IOException e) {
				log("wake-on-LAN port 7 not bound (" + e.getMessage() + "); magic packets to port " + getPort() + " are seen");
			}
		}
		return this;
	}

	/** The next Playlist list answers "[initialising menu]" (as a player loading its library), then the real list. */
	public void setMenuInitialising() {
		synchronized (pc) {
			pc.initialising = true;
		}
	}

	/**
	 * For tests of the UDP jobs (as root, working directory = project root): runs stubs/server/netns.sh with
	 * the arguments, e.g. ("up"), ("start", folder) - the server then listens at 10.77.0.2:58687 and the app
	 * side is 10.77.0.1/24 - and ("down").
	 */
	public static void namespace(String... args) throws IOException, InterruptedException {
		String[] cmd = new String[args.length + 2];
		cmd[0] = "sh";
		cmd[1] = "stubs/server/netns.sh";
		System.arraycopy(args, 0, cmd, 2, args.length);
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IOException("netns.sh " + Arrays.toString(args) + " failed");
	}

	/**
	 * The remote's application state in its details: "normal", "not-installed", "closing", "launching" (next
	 * details only), or "landscape" (it asks for the other orientation than the list's portrait).
	 */
	public void setRemoteState(String state) {
		if (!Arrays.asList("normal", "not-installed", "closing", "launching", "landscape").contains(state)) {
			throw new IllegalArgumentException("--remote-state: not-installed, closing, launching or landscape");
		}
		synchronized (pc) {
			pc.remoteState = state;
		}
	}

	public int getPort() {
		return tcp.getLocalPort();
	}

	/** Closes the listening sockets and drops every open session (the app sees the connection lost). */
	public synchronized void stop() {
		running = false;
		java.util.List<java.io.Closeable> all = new java.util.ArrayList<java.io.Closeable>(Arrays.asList(tcp, udp, wake));
		synchronized (sessions) {
			all.addAll(sessions);
		}
		for (java.io.Closeable c : all) {
			try {
				if (c != null) c.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	/** On loopback the UDP socket binds the address; elsewhere (inside the namespace) the wildcard, to see broadcasts. */
	private DatagramSocket udpSocket(int port) throws IOException {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(address.isLoopbackAddress() ? address : null, port));
		return s;
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, "standin-" + name);
		t.setDaemon(true);
		t.start();
	}

	static void log(String line) {
		System.out.println("[standin] " + line);
		System.out.flush();
	}

	private void acceptLoop() {
		while (running) {
			try {
				final Socket s = tcp.accept();
				s.setTcpNoDelay(true);
				sessions.add(s);
				log("TCP connection from " + s.getRemoteSocketAddress());
				thread("session", new Runnable() {
					public void run() {
						try {
							new Session(StandInServer.this).serve(s.getInputStream(), s.getOutputStream());
						} catch (IOException e) {
							log("session ended: " + e.getMessage());
						} finally {
							sessions.remove(s);
							try {
								s.close();
							} catch (IOException e) {
								// gone
							}
						}
					}
				});
			} catch (IOException e) {
				if (running) log("accept failed: " + e.getMessage());
			}
		}
	}

	/** Only loopback and the server's own /24 (the namespace's veth subnet) are answered. */
	private boolean allowed(InetAddress to) {
		byte[] a = to.getAddress(), b = address.getAddress();
		return to.isLoopbackAddress() || a.length == 4 && b.length == 4 && a[0] == b[0] && a[1] == b[1] && a[2] == b[2];
	}

	private void udpLoop(DatagramSocket s) {
		byte[] buf = new byte[2048];
		while (running) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				byte[] d = Arrays.copyOf(p.getData(), p.getLength());
				byte[] reply = udpPacket(d, p.getAddress());
				if (reply != null && allowed(p.getAddress())) {
					// discover/resolveip come from the app's port 58687; the bridge probe from an ephemeral
					// port, its answer goes to the app's port, which is the server's own port.
					s.send(new DatagramPacket(reply, reply.length, p.getAddress(), udp.getLocalPort()));
				}
			} catch (IOException e) {
				if (running) log("UDP: " + e.getMessage());
			}
		}
	}

	/** Handles one datagram; returns the answer or null. */
	byte[] udpPacket(byte[] d, InetAddress from) {
		if (isMagicPacket(d)) {
			log("WAKE: magic packet from " + from.getHostAddress() + " for " + macOf(d, 6));
			synchronized (pc) {
				pc.lastAction = "woken";
			}
			return null;
		}
		if (d.length >= 12 && (d[0] & 0xFF) == 0x84) {
			int ch = d[1] & 0xFF, code = (int) Session.num(d, 2, 2), v1 = (int) Session.num(d, 4, 4), v2 = (int) Session.num(d, 8, 4);
			log("UDP status channel " + ch + " code " + code + " values " + v1 + "," + v2);
			if (ch == 117) Session.mouse(pc, code, String.valueOf(v1), String.valueOf(v2));
			else if (code == 116 || code >= 65520) Session.position(pc, code, v1, v2);
			else log("BUTTON " + code + (v1 == 1 ? " down" : " up"));
			return null;
		}
		if (d.length > 4 && (d[0] & 0xFF) == 0x82) {
			Session.In in = new Session.In(d, 4);
			String target = in.s();
			in.n(1);
			int id = in.n(4);
			in.n(1);
			String v1 = in.s(), v2 = in.s();
			log("UDP COMMAND u target=" + target + " id=" + id + " s1=" + v1 + " s2=" + v2);
			Session.mouse(pc, id, v1, v2);
			return null;
		}
		String text = new String(d, StandardCharsets.UTF_8);
		if (!text.startsWith("application=")) return null;
		log("UDP " + text + " from " + from.getHostAddress());
		if (text.contains("cmd=discover")) {
			String ip = address.isAnyLocalAddress() ? "127.0.0.1" : address.getHostAddress();
			return udpAnswer(pc.hostName, pc.displayName, ip, mac());
		}
		int h = text.indexOf("cmd=resolveip hostname=");
		if (h >= 0) {
			String name = text.substring(h + 23).trim();
			return name.equalsIgnoreCase(pc.hostName) ? udpAnswer(address.getHostAddress()) : null;
		}
		if (text.contains("cmd=udpCommandsAvailable")) return udpAnswer("udpcommands");
		return null;
	}

	/** A0 len16 strings, every string 0-terminated; len counts the header. The app reads the length as signed bytes, so a low byte >= 0x80 is padded past. */
	private static byte[] udpAnswer(String... strings) {
		PcState.Bytes o = new PcState.Bytes();
		for (String s : strings) o.s(s);
		int len = o.size() + 3;
		if (strings.length > 1) while ((len & 0x80) != 0) {
			o.b(0);
			len++;
		}
		byte[] body = o.toByteArray();
		byte[] p = new byte[len];
		p[0] = (byte) 0xA0;
		p[1] = (byte) (len >> 8);
		p[2] = (byte) len;
		System.arraycopy(body, 0, p, 3, body.length);
		return p;
	}

	static boolean isMagicPacket(byte[] d) {
		if (d.length < 102) return false;
		for (int i = 0; i < 6; i++) if (d[i] != (byte) 0xFF) return false;
		for (int i = 6; i < 102; i++) if (d[i] != d[6 + (i - 6) % 6]) return false;
		return true;
	}

	private static String macOf(byte[] d, int off) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 6; i++) b.append(i > 0 ? ":" : "").append(String.format("%02X", d[off + i] & 0xFF));
		return b.toString();
	}

	/** The MAC of the interface the server is bound to, else a fixed locally administered one. */
	private String mac() {
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(address);
			byte[] m = ni != null ? ni.getHardwareAddress() : null;
			if (m != null && m.length == 6) return macOf(m, 0);
		} catch (IOException e) {
			// fall back
		}
		return "02:00:00:00:00:01";
	}
}
