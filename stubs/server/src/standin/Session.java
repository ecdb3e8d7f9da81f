/*
 * Stand-in for one client session of the companion PC server (not part of the app): reads the
 * app's request frames (82 len16 T body, as RemoteDesktopClient's class comment describes them)
 * from any stream pair (a TCP socket, or a Bluetooth RFCOMM socket's streams in a test), answers
 * each with one reply frame computed from PcState, and prints every command it receives.
 */
package standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class Session {
	private static final byte[] ACK = {(byte) 0xA0, 0, 3};
	private final StandInServer server;
	private final PcState pc;
	private boolean desktop, loggedIn, cursorReported;
	private int delay = 100, cursorX = -1, cursorY = -1, framesSent;
	private String shownDesktop = "";
	private String[] filesPath = {"Files"};
	private final Map<String, String> queries = new HashMap<String, String>();
	private final Map<String, Object> shown = new HashMap<String, Object>();
	private final java.util.Set<Integer> held = new java.util.HashSet<Integer>();

	public Session(StandInServer server) {
		this.server = server;
		this.pc = server.pc;
	}

	/** Serves requests until the stream ends. */
	public void serve(InputStream in, OutputStream out) throws IOException {
		try {
			while (true) {
				byte[] h = readFully(in, 3);
				int len = (h[1] & 0xFF) << 8 | h[2] & 0xFF;
				byte[] body = readFully(in, Math.max(0, len - 3));
				if ((h[0] & 0xFF) != 0x82 || body.length == 0) {
					StandInServer.log("ignored frame " + (h[0] & 0xFF) + " len " + len);
					continue;
				}
				if (body[0] == 'P' && len == 4) {
					StandInServer.log("cancel");
					continue;
				}
				byte[] reply = handle((char) body[0], new In(body, 1));
				if (reply != null) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (EOFException e) {
			StandInServer.log("session closed by the app");
		}
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int got = 0; got < n; ) {
			int r = in.read(b, got, n - got);
			if (r < 0) throw new EOFException();
			got += r;
		}
		return b;
	}

	/** Reader over a request body: 0-terminated UTF-8 strings and big-endian numbers. */
	static final class In {
		final byte[] d;
		int p;

		In(byte[] d, int p) {
			this.d = d;
			this.p = p;
		}

		String s() {
			int e = p;
			while (e < d.length && d[e] != 0) e++;
			String v = new String(d, p, e - p, StandardCharsets.UTF_8);
			p = Math.min(d.length, e + 1);
			return v;
		}

		int n(int bytes) {
			if (p + bytes > d.length) {
				p = d.length;
				return -1;
			}
			int v = (int) num(d, p, bytes);
			p += bytes;
			return bytes == 4 ? v : v & 0xFFFF;
		}

		String[] list() {
			String[] l = new String[Math.max(0, n(2))];
			for (int i = 0; i < l.length; i++) l[i] = s();
			return l;
		}
	}

	static long num(byte[] d, int off, int bytes) {
		long v = 0;
		for (int i = 0; i < bytes; i++) v = v << 8 | (d[off + i] & 0xFF);
		return bytes == 4 ? (int) v : v;
	}

	private static byte[] normal(byte[] payload) {
		byte[] f = new byte[payload.length + 3];
		f[0] = (byte) 0xA0;
		f[1] = (byte) (f.length >> 8);
		f[2] = (byte) f.length;
		System.arraycopy(payload, 0, f, 3, payload.length);
		return f;
	}

	/** Extended reply: A0 len32 kind data (kind at [5], data from [6]). */
	private static byte[] extended(int kind, byte[] data) {
		PcState.Bytes o = new PcState.Bytes();
		o.b(0xA0).u32(6 + data.length).b(kind);
		o.write(data, 0, data.length);
		return o.toByteArray();
	}

	private static void log(String s) {
		StandInServer.log(s);
	}

	private byte[] handle(char t, In in) {
		if (server.password != null && !loggedIn && t != 'H' && t != 'K') {
			log("request '" + t + "' refused: not logged in");
			return ACK;
		}
		switch (t) {
			case 'H': return login(in);
			case 'K':
				log("ping");
				return ACK;
			case '6': return command(in);
			case 'L':
				log("profile list");
				return normal(pc.profileList());
			case 'b': {
				String p = in.s();
				log("profile icon " + p);
				return PcState.name(p) == null ? extended(0, new byte[0]) : extended(1, pc.image(p, -1));
			}
			case 'D': {
				String p = in.s();
				int land = in.n(1), w = in.n(4), h = in.n(4);
				log("profile details " + p + " landscape=" + land + " " + w + "x" + h);
				shown.clear(); // a profile being opened gets all its values on its first poll
				boolean remote = PcState.REMOTE.equals(PcState.name(p));
				return normal(pc.details(p, remote ? 1 : 0, remote ? 4 : 0, !StandInServer.older(server.version, "3.7.1.0")));
			}
			case 'O': {
				String p = in.s();
				boolean open = in.n(1) == 1;
				log("profile " + p + (open ? " opened" : " closed"));
				if (open) shown.clear();
				if (PcState.DESKTOP.equals(PcState.name(p))) desktop = open;
				return ACK;
			}
			case 'R':
				log("layout " + in.s());
				return normal(pc.layout(!StandInServer.older(server.version, "3.7.1.0")));
			case 'M':
				log("menus " + in.s());
				return normal(pc.menus());
			case 'U':
				in.s();
				return normal(pc.update(shown));
			case '9': {
				String p = in.s();
				int id = in.n(4);
				log("image " + p + " #" + id);
				return extended(1, pc.image(p, id));
			}
			case 'Y': {
				String p = in.s(), menu = in.s();
				int index = in.n(4);
				log("menu image " + p + " " + menu + " #" + index);
				return extended(1, pc.image(p, 40 + index));
			}
			case 'T': {
				String p = in.s();
				String[] path = in.list();
				boolean flag = in.n(1) == 1;
				log("menu list " + p + " " + Arrays.toString(path) + (flag ? " (walk)" : ""));
				return normal(menuList(path));
			}
			case 'C': {
				in.s();
				return normal(pc.menuCount(in.list()));
			}
			case 'F': {
				String p = in.s();
				String[] path = in.list();
				String q = in.s();
				log("menu search " + p + " " + Arrays.toString(path) + " for '" + q + "'");
				queries.put(path.length > 0 ? path[0] : "", q);
				return ACK;
			}
			case 'S': {
				int w = in.n(4), h = in.n(4);
				delay = in.n(4);
				int[] flags = new int[Math.max(0, in.n(2))];
				for (int i = 0; i < flags.length; i++) flags[i] = in.n(4);
				log("desktop settings " + w + "x" + h + " delay " + delay + " flags " + Arrays.toString(flags));
				synchronized (pc) {
					pc.frameW = Math.max(16, Math.min(1920, w));
					pc.frameH = Math.max(16, Math.min(1200, h));
				}
				desktop = true;
				framesSent = 0;
				cursorReported = false;
				return ACK;
			}
			case '3': return desktopFrame();
			case 'X':
				log("leave desktop");
				desktop = false;
				return ACK;
			default:
				log("unknown request '" + t + "'");
				return ACK;
		}
	}

	private byte[] login(In in) {
		String address = in.s(), version = in.s(), device = in.s();
		int x = in.n(4), y = in.n(4), w = in.n(4), h = in.n(4), pwLen = in.n(2);
		byte[] pw = Arrays.copyOfRange(in.d, Math.min(in.p, in.d.length), Math.min(in.d.length, in.p + Math.max(0, pwLen)));
		log("login from " + address + " app " + version + " device " + device + " screen " + x + "x" + y + " (" + w + "x" + h + ")");
		String want = server.password;
		if (want != null && !want.equals(decrypt(pw))) {
			log("login refused: wrong password");
			return normal(new byte[]{1});
		}
		loggedIn = true;
		// an unregistered trial counts its days from the server's start; free and lite are just the word
		int days = (int) Math.max(0, 30 - (System.currentTimeMillis() - server.started) / 86400000L);
		String licence = server.licence.equals("trial") ? "trial " + days : server.licence;
		PcState.Bytes o = new PcState.Bytes().b(0).s(server.version).s(pc.displayName).s(System.getProperty("os.name", "Linux"));
		return normal(o.s("desktop menus").s(licence).toByteArray());
	}

	/** The app's stored password bytes: AesCrypto.encrypt(password, key strings of EditServerActivity); null if they do not decrypt. */
	private static String decrypt(byte[] pw) {
		if (pw.length == 0) return null;
		try {
			PBEKeySpec spec = new PBEKeySpec("KEY_PLACEHOLDER_1".toCharArray(), "KEY_PLACEHOLDER_2".getBytes(StandardCharsets.UTF_8), 1000, 256);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec("AAAAAAAAAAAAAAAA".getBytes(StandardCharsets.UTF_8)));
			return new String(c.doFinal(pw), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private byte[] menuList(String[] path) {
		String menu = path.length > 0 ? path[0] : "";
		if (path.length == 2 && "[Menu Search Results]".equals(path[1]) && queries.containsKey(menu)) {
			// results are named relative to the folder root, so actions on them start there
			if ("Files".equals(menu)) filesPath = new String[]{"Files"};
			return pc.menuList(path, queries.get(menu));
		}
		if ("Files".equals(menu)) filesPath = path;
		return pc.menuList(path, null);
	}

	// ---- input commands: 82 len16 36 target\0 C id:n32 's' s1\0 s2\0 i1:n32 i2:n32 flag:b1 ----

	private byte[] command(In in) {
		String target = in.s();
		char c = (char) in.n(1);
		int id = in.n(4);
		in.n(1);
		String s1 = in.s(), s2 = in.s();
		int i1 = in.n(4), i2 = in.n(4), flag = in.n(1);
		log("COMMAND " + c + " target=" + target + " id=" + id + " s1=" + s1 + " s2=" + s2 + " i1=" + i1 + " i2=" + i2 + " flag=" + flag);
		switch (c) {
			case 'p':
				menuCommand(id, s1, s2, i1, i2);
				break;
			case 'q':
				// a held button repeats "true" every 150 ms: toggles act once per press, volume steps on each
				boolean first = "true".equals(s1) ? held.add(id) : !held.remove(id);
				log("BUTTON " + id + ("true".equals(s1) ? first ? " down" : " held" : " up"));
				if ("true".equals(s1) && (first || id == 104 || id == 105)) {
					if (id < 20480 || id > 20487) pc.media(id);
					else synchronized (pc) {
						pc.lastAction = "desktop key " + id;
					}
				}
				break;
			case 'r':
				text(pc, s1);
				break;
			case 'u':
				mouse(pc, id, s1, s2);
				break;
			case 'v':
				log("MENU back from " + s1);
				break;
			case 'w':
				key(pc, id);
				break;
			case 'x':
				position(pc, id, parse(s1), parse(s2));
				break;
			default:
				break;
		}
		return ACK;
	}

	private void menuCommand(int command, String menu, String name, int ctx, int action) {
		String row = name.replaceFirst("^\\[MenuItemIndex\\]\\d+\\[MenuItemName\\]", "");
		boolean ok;
		if (ctx < 0) {
			log("MENU run " + menu + " / " + row + " (command " + command + ")");
			if ("Files".equals(menu)) ok = pc.fileAction(pc.folder(filesPath), row, 0);
			else if ("Playlist".equals(menu) || command == PcState.ROW_RECENT) ok = pc.listAction(row, 0);
			else if ("Library".equals(menu)) {
				synchronized (pc) {
					pc.lastAction = "opened " + row;
				}
				ok = true;
			} else {
				pc.media(command);
				ok = true;
			}
		} else if ("Files".equals(menu)) {
			int a = action >= 0 && action < PcState.FILE_ACT.length ? PcState.FILE_ACT[action] : -1;
			ok = pc.fileAction(pc.folder(filesPath), row, a);
			log("FILE " + (a >= 0 ? PcState.FILE_CTX[action] : "action " + action) + " " + row + " in " + Arrays.toString(filesPath) + (ok ? " done" : " failed"));
		} else if ("Library".equals(menu)) {
			ok = action == 0 && pc.libraryAction(row);
			log("LIBRARY " + (action == 0 ? PcState.LIBRARY_CTX[0] : "action " + action) + " " + row + (ok ? " done" : " failed"));
		} else {
			int a = action >= 0 && action < PcState.LIST_ACT.length ? PcState.LIST_ACT[action] : -1;
			ok = pc.listAction(row, a);
			log("LIST " + (a >= 0 ? PcState.LIST_CTX[action] : "action " + action) + " " + row + (ok ? " done" : " failed"));
		}
		if (!ok) log("menu command failed");
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static final String[] KEYS = {"Enter", "Back", "Space", "Up", "Down", "Left", "Right"};

	static void key(PcState pc, int code) {
		String k = code >= 0 && code < KEYS.length ? KEYS[code] : code == 1000 ? "VolumeUp" : code == 1001 ? "VolumeDown" : "key" + code;
		log("KEY " + k + " (" + code + ")");
		if (code == 1000) pc.media(105);
		if (code == 1001) pc.media(104);
		synchronized (pc) {
			pc.lastKey = k;
		}
	}

	static void text(PcState pc, String s) {
		log("TEXT " + s);
		int a = s.indexOf("[STRSTART]"), b = s.indexOf("[STREND]");
		synchronized (pc) {
			if (a >= 0 && b > a) pc.lastText = s.substring(a + 10, b);
			else if (!s.startsWith("[EXTKEYS]")) pc.lastText = s;
			String keys = s.replace("[EXTKEYS]", "").replaceAll("\\[STRSTART\\].*\\[STREND\\]", "").trim();
			if (!keys.isEmpty()) pc.lastKey = keys;
		}
	}

	/** sendMouse codes 24576-24584: 24577 moves by (v1, v2); the others are clicks, holds and scrolls. */
	static void mouse(PcState pc, int code, String v1, String v2) {
		int a = parse(v1), b = parse(v2);
		log("MOUSE " + code + " " + a + "," + b);
		if (code == 24577) pc.pointer(a, b, true);
		synchronized (pc) {
			if (code != 24577) pc.lastAction = code == 24579 ? "click" : code == 24584 ? "right click" : code == 24582 || code == 24583 ? "scroll " + a : "mouse " + code;
		}
	}

	/** sendPosition: 116 = slider (channel, value) in a remote; 65523-65533 = desktop points in frame pixels. */
	static void position(PcState pc, int code, int x, int y) {
		log("POSITION " + code + " " + x + "," + y);
		if (code == 116) {
			synchronized (pc) {
				if (x == 7) pc.volume = Math.max(0, Math.min(100, y));
				pc.lastAction = "slider " + x + "=" + y;
			}
			return;
		}
		synchronized (pc) {
			if (code != 65524) pc.pointer(x * pc.screenW / pc.frameW, y * pc.screenH / pc.frameH, false);
			pc.lastAction = code == 65524 ? "show desktop" : code == 65531 ? "tap" : code == 65529 ? "right click" : "point " + code;
		}
	}

	/**
	 * '3': kind 2 cursor once when the stream starts and then when the pointer moved, kind 1 a frame when
	 * anything changed (and the first four), else kind 0.
	 */
	private byte[] desktopFrame() {
		if (!desktop) return extended(0, new byte[0]);
		long end = System.currentTimeMillis() + Math.max(0, Math.min(delay, 200));
		while (true) {
			synchronized (pc) {
				int x = pc.pointerX * pc.frameW / pc.screenW, y = pc.pointerY * pc.frameH / pc.screenH;
				if (!cursorReported || framesSent >= 4 && (x != cursorX || y != cursorY)) {
					if (!cursorReported) log("cursor at " + x + "," + y + " (stream start)");
					cursorReported = true;
					cursorX = x;
					cursorY = y;
					return extended(2, new PcState.Bytes().u16(x).u16(y).toByteArray());
				}
				String state = pc.lastKey + pc.lastText + pc.lastAction + pc.pointerX + "," + pc.pointerY + pc.frameW + "x" + pc.frameH + pc.track;
				if (framesSent < 4 || !state.equals(shownDesktop)) {
					shownDesktop = state;
					framesSent++;
					cursorX = x;
					cursorY = y;
					return extended(1, pc.frame());
				}
			}
			if (System.currentTimeMillis() >= end) return extended(0, new byte[0]);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return extended(0, new byte[0]);
			}
		}
	}
}
