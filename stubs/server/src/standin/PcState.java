/*
 * Stand-in for the PC side of the remote-control server (not part of the app): the state a real PC
 * server holds (its profiles, media player, pointer and keys, a folder of files) and the reply
 * bodies the app's readers parse, built from that state. Offsets in the comments count the 3-byte
 * reply header, as the app's readers do; the bodies here start at [3].
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

final class PcState {
	static final String REMOTE = "media-remote", DESKTOP = "pc-desktop";
	static final int MENU_MEDIA = 200, MENU_FILES = 201, MENU_PLAYLIST = 202, MENU_LIBRARY = 203, BTN_INFO = 300, BTN_KEYBOARD = 301;
	static final int ROW_FILE = 1, ROW_FOLDER = 2, ROW_TRACK = 3, ROW_RECENT = 8, ROW_LIBRARY = 9, LIBRARY_SIZE = 650;

	final File root;
	final String hostName, displayName;
	// media player
	final List<String> tracks = new ArrayList<String>(Arrays.asList("Morning Walk", "Blue Hour", "Night Drive", "Long Way Home"));
	int track, volume = 40, presses;
	boolean playing;
	// desktop: pointer, keys, frame geometry
	int pointerX = 640, pointerY = 400, screenW = 1280, screenH = 800, frameW = 640, frameH = 400, frames;
	String lastKey = "-", lastText = "", lastAction = "started";
	// file clipboard
	File clip;
	boolean clipCut, initialising;
	// setRemoteState: "normal", "not-installed", "closing", "launching" (next details only), "landscape"
	String remoteState = "normal";
	final List<String> recent = new ArrayList<String>(Arrays.asList("Morning Walk"));
	// the paged Library: "Item 1" .. "Item 650" until some are removed
	final List<String> library = new ArrayList<String>();

	PcState(File root, String hostName, String displayName) {
		this.root = root;
		this.hostName = hostName;
		this.displayName = displayName;
		for (int i = 1; i <= LIBRARY_SIZE; i++) library.add("Item " + i);
	}

	static String name(String id) {
		return REMOTE.equals(id) || "Media Player".equals(id) ? REMOTE : DESKTOP.equals(id) || "Desktop".equals(id) ? DESKTOP : null;
	}

	/** Byte builder for reply bodies: 16/32-bit big-endian, UTF-8 strings with a 0, RGBA colours. */
	static final class Bytes extends ByteArrayOutputStream {
		Bytes b(int... v) { for (int x : v) write(x); return this; }
		Bytes u16(int v) { return b(v >> 8 & 0xFF, v & 0xFF); }
		Bytes u32(int v) { return b(v >>> 24, v >> 16 & 0xFF, v >> 8 & 0xFF, v & 0xFF); }
		Bytes s(String v) { byte[] x = v.getBytes(StandardCharsets.UTF_8); write(x, 0, x.length); return b(0); }
		Bytes rgba(int rgb) { return b(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, 255); }
	}

	// ---- profile list (Reply 23): [4] = 3, then 8 strings per profile --------------------------

	synchronized byte[] profileList() {
		Bytes o = new Bytes().b(0, 3);
		o.s("Media Player").s(hash(image(REMOTE, -1))).s("standard").s("portrait").s(REMOTE).s("1.0").s("stand-in").s("Every control type and three menus");
		o.s("Desktop").s(hash(image(DESKTOP, -1))).s("desktop").s("landscape").s(DESKTOP).s("1.0").s("stand-in").s("The stand-in PC's screen");
		return o.toByteArray();
	}

	static String hash(byte[] data) {
		CRC32 c = new CRC32();
		c.update(data);
		return Long.toHexString(c.getValue());
	}

	// ---- profile details (Reply 14): [5] mode (4 remote landscape, 5 desktop), [7] primary, [9] secondary, [10] 'b' code, [15] installed, [17] launching, [18] closing, [19] app\0 user\0

	synchronized byte[] details(String profile, int primary, int secondary, boolean checkboxes) {
		boolean desk = DESKTOP.equals(name(profile));
		int installed = name(profile) != null && !"not-installed".equals(remoteState) ? 1 : 0;
		int launching = "launching".equals(remoteState) ? 1 : 0, closing = "closing".equals(remoteState) ? 1 : 0;
		int mode = desk ? 5 : "landscape".equals(remoteState) ? 4 : 0;
		if (launching == 1) remoteState = "normal";
		Bytes o = new Bytes().b(0, 0, mode, 0, primary, 0, secondary, 0, 0, 0, 0, 0, installed, 0, launching, closing);
		return o.s(desk ? "Desktop" : "Stand-in Media Player").s("layout-" + hash(layout(checkboxes))).toByteArray();
	}

	// ---- layout (Reply 16): [4] count, from [5] 'S' type name\0 geometry colours data 'T' ----------

	private static void control(Bytes o, char type, String name, int l, int t, int w, int h, int bg) {
		o.b('S', type).s(name).u16(l).u16(t).u16(w).u16(h).u16(1).rgba(0x404040).rgba(bg);
	}

	/**
	 * A button: command id, image count, normal/pressed image id, font, label, flags (media key / 1 confirm / 2
	 * leave), caption, state ids, checkbox + sub-remote (servers from 3.7.1 on). Its state images are w x h with
	 * the label's words on them ("Play/Pause": the first state says Play, the second Pause).
	 */
	private void button(Bytes o, boolean checkboxes, int w, int h, int id, int flags, String label, String caption, String subRemote, int... stateIds) {
		o.u32(id).b(stateIds.length, stateIds[0], stateIds[stateIds.length - 1], 0, 1, 1, 0).u16(18).rgba(0xFFFFFF);
		o.s(label).u16(flags).s(caption).u16(stateIds.length);
		String[] words = label.split("/");
		for (int i = 0; i < stateIds.length; i++) {
			o.u16(stateIds[i]);
			shows(stateIds[i], w, h, words[Math.min(i, words.length - 1)]);
		}
		o.u16(0);
		if (checkboxes) {
			if (subRemote == null) o.b(0); else o.b(1).s(subRemote);
		}
		o.b('T');
	}

	/** Control images by id, as layout() places them: {width, height} and the word drawn on it (null = none). */
	private final Map<Integer, int[]> imageSizes = new java.util.HashMap<Integer, int[]>();
	private final Map<Integer, String> imageWords = new java.util.HashMap<Integer, String>();

	private void shows(int id, int w, int h, String word) {
		imageSizes.put(id, new int[]{w, h});
		imageWords.put(id, word);
	}

	/**
	 * The Media Player remote: every control type. Image ids run 1..20 in control order (button state ids, the
	 * slider's thumb, the image box's frames), as the app numbers them when it replays a cached remote. Without
	 * checkboxes (servers before 3.7.1) the buttons carry no checkbox byte, so no sub-remote.
	 */
	synchronized byte[] layout(boolean checkboxes) {
		Bytes o = new Bytes().b(0, 22);
		control(o, '`', "NowPlayingMediaTitle", 10, 10, 300, 30, 0x202020);
		o.b(0, 1, 1, 0).u16(20).b(1).rgba(0xFFFFFF).b(1, 'T');
		control(o, '`', "NowPlayingMediaArtist", 10, 42, 300, 24, 0x202020);
		o.b(0, 0, 0, 0).u16(16).b(1).rgba(0xC0C0C0).b(1, 'T');
		String[] media = {"Previous", "PlayPause", "Next", "Rewind", "FastForward"};
		String[] mediaLabels = {"Previous", "Play/Pause", "Next", "Rewind", "Forward"};
		int[] keys = {32, 8, 16, 128, 64};
		for (int i = 0, img = 1; i < 5; i++) {
			control(o, 'd', media[i], 10 + i * 60, 72, 56, 56, 0x303060);
			if (i == 1) button(o, checkboxes, 56, 56, 102, 8, mediaLabels[i], "Play / pause", null, img++, img++);
			else button(o, checkboxes, 56, 56, 101 + i, keys[i], mediaLabels[i], media[i], null, img++);
		}
		// the slider's thumb (image 7) as tall as the track inside its border; the image box's frames fill it
		control(o, 'a', "Volume", 10, 134, 300, 30, 0x101010);
		o.b(1).rgba(0x40A040).b(1, 7).u32(7).b('T');
		shows(7, 20, 28, null);
		control(o, 'e', "Cover", 10, 170, 120, 120, 0x000000);
		o.u16(1001).u16(3).u16(8).u16(9).u16(10).b('T');
		for (int frame : new int[]{8, 9, 10, 1000, 1001, 1002}) shows(frame, 118, 118, null);
		control(o, 'f', "Pad", 140, 170, 170, 120, 0x282828);
		o.b('T');
		String[] names = {"Menu", "Files", "Playlist", "Library", "Info", "Shutdown", "PlayAndLeave", "Keyboard", "DesktopRemote", "MissingRemote"};
		String[] labels = {"Menu", "Files", "Playlist", "Library", "Info", "Shutdown", "Play+Leave", "Keyboard", "Desktop", "Missing"};
		int[] ids = {MENU_MEDIA, MENU_FILES, MENU_PLAYLIST, MENU_LIBRARY, BTN_INFO, 302, 303, BTN_KEYBOARD, 304, 305};
		int[] flags = {0, 0, 0, 0, 0, 1, 2, 0, 0, 0};
		String[] captions = {"Media menu", "Files", "Playlist", "Library", "Info", "Shut down the PC", "Play and leave", "Keyboard", "Desktop", "Missing remote"};
		String[] subRemotes = {null, null, null, null, null, null, null, null, DESKTOP, "no-such-remote"};
		for (int i = 0; i < names.length; i++) {
			control(o, 'd', names[i], 10 + i % 4 * 76, 298 + i / 4 * 46, 70, 40, 0x505050);
			button(o, checkboxes, 70, 40, ids[i], flags[i], labels[i], captions[i], subRemotes[i], 11 + i);
		}
		control(o, 'b', "InfoDialog", 20, 100, 280, 200, 0x303030);
		o.u32(BTN_INFO).u32(0).s("Stand-in PC").s("Status").s("Close").s("OK");
		o.b(0, 2, 1, 0).u16(20).b(0, 0, 0, 0).u16(16).rgba(0xFFFFFF).rgba(0xFFFFFF).rgba(0x303030).b(0, 0, 'T');
		control(o, 'c', "KeyboardDialog", 20, 100, 280, 60, 0x303030);
		o.u32(BTN_KEYBOARD).u32(0).s("Type on the PC").b('T');
		return o.toByteArray();
	}

	String info() {
		return "Track " + (track + 1) + "/" + tracks.size() + ", volume " + volume + ", " + presses + " presses";
	}

	// ---- menus (Reply 18): [4] count, from [5] 'X' ... 'Y' ['c' ...] 'e' n 'f' ['i'] ['q'] ['s'] ['u'] -------

	/** One ItemRecord: '`' name\0 kind command16 'g' icon16 'h' flags16 'a'; icon 0xFFFF = none. */
	static void item(Bytes o, String name, int kind, int command, int icon, int flags) {
		o.b('`').s(name).b(kind).u16(command).b('g').u16(icon).b('h').u16(flags).b('a');
	}

	private static void menuHead(Bytes o, int id, boolean fileBrowser, String name) {
		o.b('X').u32(id).u32(0).rgba(0x202020).rgba(0x3050A0).rgba(0xFFFFFF).rgba(0xFFFF80);
		o.rgba(0x101010).rgba(0xFFFFFF).b(fileBrowser ? 1 : 0, 0, 1, 0, 0).u16(20).s(name);
	}

	private static void contextMenu(Bytes o, boolean icons, String[] names, int[] actions) {
		o.b('c', 1, 0).u16(names.length);
		for (int i = 0; i < names.length; i++) item(o, names[i], actions[i], 500 + actions[i], icons ? i : 0xFFFF, actions[i] == 5 ? 1 : 0);
	}

	static final String[] FILE_CTX = {"Open", "Copy", "Cut", "Paste", "Delete"};
	static final int[] FILE_ACT = {0, 2, 3, 4, 5};
	static final String[] LIST_CTX = {"Play", "Move up", "Move down", "Move to top", "Move to bottom", "Remove"};
	static final int[] LIST_ACT = {0, 6, 7, 8, 9, 5};
	static final String[] LIBRARY_CTX = {"Remove from library"};
	static final int[] LIBRARY_ACT = {10};

	synchronized byte[] menus() {
		Bytes o = new Bytes().b(0, 4);
		menuHead(o, MENU_MEDIA, false, "Media");
		o.b(0).u16(7);
		item(o, "Play/Pause", 1, 1, 0, 0);
		item(o, "Next track", 1, 2, 1, 0);
		item(o, "Previous track", 1, 3, 1, 0);
		item(o, "Stop", 1, 4, 0xFFFF, 1);
		item(o, "Play and close", 1, 5, 0, 4);
		item(o, "Sleep PC", 1, 6, 0xFFFF, 2);
		item(o, "Recent", 5, 7, 0xFFFF, 0);
		o.s("Player controls").s("").u32(0).b('Y', 'e').u16(2).b('f');
		menuHead(o, MENU_FILES, true, "Files");
		o.b(1).s(root == null ? "No folder" : "Files in " + root.getName()).s("").u32(0).b('Y');
		contextMenu(o, true, FILE_CTX, FILE_ACT);
		o.b('e').u16(FILE_CTX.length).b('f', 'i').u16(0).b('p', 's', 1, 1).s("Search files");
		item(o, "Search", 1, 9, 0xFFFF, 0);
		o.b('t', 'u', 0, 1, 0, 0, 0, 0, 'v');
		menuHead(o, MENU_PLAYLIST, false, "Playlist");
		o.b(1).s("Tracks").s("").u32(0).b('Y');
		contextMenu(o, false, LIST_CTX, LIST_ACT);
		o.b('e').u16(0).b('f', 'i').u16(0).b('p', 'q').u16(1).b('r', 's', 1, 1).s("Search tracks");
		item(o, "Search", 1, 9, 0xFFFF, 0);
		o.b('t', 'u', 0, 0, 0, 0, 0, 0, 'v');
		menuHead(o, MENU_LIBRARY, false, "Library");
		o.b(1).s(library.size() + " items, 300 a page").s("").u32(0).b('Y');
		contextMenu(o, false, LIBRARY_CTX, LIBRARY_ACT);
		o.b('e').u16(0).b('f', 'i').u16(0).b('p', 'q').u16(1).b('r', 'u', 0, 0, 0, 0, 0, 0, 'v');
		return o.toByteArray();
	}

	// ---- menu lists (Reply 19): [5] 'X' [6] listType 4, name\0, total16, pages16, 0 0, ItemRecords --

	/** path[0] is the menu name; for Files the rest is the folder path; query != null lists search results. */
	synchronized byte[] menuList(String[] path, String query) {
		String menu = path.length > 0 ? path[0] : "";
		Bytes items = new Bytes();
		int n = 0;
		if ("Files".equals(menu) && root == null) {
			item(items, "Directory not set:", 0, 0, 0xFFFF, 0);
			item(items, "choose a folder on the PC", 0, 0, 0xFFFF, 0);
			n = 2;
		} else if ("Files".equals(menu)) {
			List<File> found = new ArrayList<File>();
			if (query != null) search(root, query.toLowerCase(), found); else {
				File[] l = folder(path).listFiles();
				if (l != null) found.addAll(Arrays.asList(l));
			}
			java.util.Collections.sort(found);
			for (File f : found) {
				item(items, query != null ? rel(f) : f.getName(), f.isDirectory() ? 3 : 1, f.isDirectory() ? ROW_FOLDER : ROW_FILE, 0xFFFF, 0);
				n++;
			}
		} else if ("Media".equals(menu)) {
			for (String t : recent) {
				item(items, t, 1, ROW_RECENT, 0xFFFF, 0);
				n++;
			}
		} else if ("Library".equals(menu)) {
			int page = 0;
			for (String p : path) if ("  Next page >".equals(p)) page++;
			for (int i = page * 300; i < Math.min(library.size(), page * 300 + 300); i++) {
				item(items, library.get(i), 1, ROW_LIBRARY, 0xFFFF, 0);
				n++;
			}
		} else if ("Playlist".equals(menu) && initialising) {
			initialising = false;
			item(items, "[initialising menu]", 0, 0, 0xFFFF, 0);
			n = 1;
		} else if ("Playlist".equals(menu)) {
			for (String t : tracks) if (query == null || t.toLowerCase().contains(query.toLowerCase())) {
				item(items, t, 1, ROW_TRACK, 0xFFFF, 0);
				n++;
			}
		}
		if (n == 0 && query != null) {
			item(items, "[No results found]", 0, 0, 0xFFFF, 0);
			n = 1;
		}
		int pages = "Library".equals(menu) ? (library.size() + 299) / 300 : (n + 299) / 300;
		Bytes o = new Bytes().b(0, 0, 'X', 4).s(path.length > 0 ? path[path.length - 1] : "").u16(n).u16(pages).b(0, 0);
		o.write(items.toByteArray(), 0, items.size());
		return o.toByteArray();
	}

	/** Reply 26: [3] 'h', [4..7] count, [8..11] selected, [12..13] path length. */
	synchronized byte[] menuCount(String[] path) {
		boolean list = path.length > 0 && "Playlist".equals(path[0]);
		String menu = path.length > 0 ? path[0] : "";
		int count = list ? tracks.size() : "Files".equals(menu) ? childCount(path) : "Library".equals(menu) ? library.size() : 0;
		return new Bytes().b('h').u32(count).u32(list && playing ? track : -1).u16(path.length).toByteArray();
	}

	private int childCount(String[] path) {
		String[] l = root == null ? null : folder(path).list();
		return l == null ? 0 : l.length;
	}

	// ---- files: everything stays inside root ------------------------------------------------

	File folder(String[] path) {
		File f = root;
		for (int i = 1; i < path.length; i++) {
			File c = inside(new File(f, path[i]));
			if (c != null && c.isDirectory()) f = c;
		}
		return f;
	}

	File inside(File f) {
		if (root == null) return null;
		try {
			String r = root.getCanonicalPath(), c = f.getCanonicalPath();
			return c.equals(r) || c.startsWith(r + File.separator) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	private String rel(File f) {
		return root.toURI().relativize(f.toURI()).getPath();
	}

	private void search(File dir, String q, List<File> out) {
		File[] l = dir.listFiles();
		if (l != null) for (File f : l) {
			if (f.getName().toLowerCase().contains(q)) out.add(f);
			if (f.isDirectory()) search(f, q, out);
		}
	}

	/** A context action (0 open, 2 copy, 3 cut, 4 paste, 5 delete) on name inside folder; true if done. */
	synchronized boolean fileAction(File folder, String name, int action) {
		File f = root == null ? null : inside(new File(folder, name));
		if (f == null || (!f.exists() && action != 4)) return false;
		try {
			switch (action) {
				case 0:
				case 1:
					lastAction = "opened " + rel(f);
					return true;
				case 2:
				case 3:
					clip = f;
					clipCut = action == 3;
					lastAction = (clipCut ? "cut " : "copied ") + rel(f);
					return true;
				case 4: {
					File dir = f.isDirectory() ? f : folder;
					if (clip == null || !clip.exists()) return false;
					File to = inside(new File(dir, clip.getName()));
					if (to == null || to.exists() || inside(clip) == null) return false;
					if (clipCut) Files.move(clip.toPath(), to.toPath(), StandardCopyOption.ATOMIC_MOVE);
					else if (clip.isFile()) Files.copy(clip.toPath(), to.toPath());
					else return false;
					lastAction = (clipCut ? "moved " : "pasted ") + rel(to);
					if (clipCut) clip = null;
					return true;
				}
				case 5:
					lastAction = "deleted " + rel(f);
					return f.isDirectory() ? deleteTree(f) : f.delete();
				default:
					return false;
			}
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean deleteTree(File f) {
		File[] l = f.listFiles();
		if (l != null) for (File c : l) if (!(c.isDirectory() ? deleteTree(c) : c.delete())) return false;
		return f.delete();
	}

	/** A playlist context action (0 play, 5 remove, 6-9 move up/down/top/bottom). */
	synchronized boolean listAction(String name, int action) {
		int i = tracks.indexOf(name);
		if (i < 0) return false;
		String playing0 = tracks.get(Math.min(track, tracks.size() - 1));
		String t = tracks.remove(i);
		int to = action == 6 ? Math.max(0, i - 1) : action == 7 ? Math.min(tracks.size(), i + 1) : action == 8 ? 0 : action == 9 ? tracks.size() : i;
		if (action != 5) tracks.add(to, t);
		track = Math.max(0, tracks.indexOf(playing0));
		if (tracks.isEmpty()) tracks.add("Silence");
		if (action == 0) {
			track = i;
			playing = true;
			played();
		}
		lastAction = (action == 5 ? "removed " : action == 0 ? "playing " : "moved ") + t;
		return true;
	}

	/** The Library's context action 10: the item leaves the library, which is one shorter. */
	synchronized boolean libraryAction(String name) {
		if (!library.remove(name)) return false;
		lastAction = "removed " + name + " from the library";
		return true;
	}

	// ---- media actions (buttons, menu items, slider) ----------------------------------------

	/** Menu commands 1-7 of "Media" and the remote's buttons 101-105, 302 (shut down), 303 (play and leave). */
	synchronized void media(int code) {
		switch (code) {
			case 1: case 102: playing = !playing; break;
			case 2: case 103: track = (track + 1) % tracks.size(); break;
			case 3: case 101: track = (track + tracks.size() - 1) % tracks.size(); break;
			case 4: playing = false; break;
			case 5: case 303: playing = true; break;
			case 104: volume = Math.max(0, volume - 10); break;
			case 105: volume = Math.min(100, volume + 10); break;
			default: break;
		}
		presses++;
		lastAction = code == 6 ? "sleep requested" : code == 302 ? "shutdown requested" : "media " + code;
		played();
	}

	/** The "Recent" list of the Media menu: tracks as they start playing, newest first. */
	private void played() {
		String t = tracks.get(Math.min(track, tracks.size() - 1));
		if (playing && !t.equals(recent.get(0))) {
			recent.remove(t);
			recent.add(0, t);
		}
	}

	/**
	 * Reply 17: [4] entry count, entries 'U' name\0 type value 'V' (0x81 text\0, 0x80 16-bit). Only the
	 * values that changed since this session's last poll (shown) go out; a new cover image is asked for
	 * by value 1 before its frame (1000 + n) is selected.
	 */
	synchronized byte[] update(Map<String, Object> shown) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("NowPlayingMediaTitle", tracks.isEmpty() ? "" : tracks.get(Math.min(track, tracks.size() - 1)));
		v.put("NowPlayingMediaArtist", playing ? "Playing" : "Paused");
		v.put("PlayPause", playing ? 1 : 0);
		v.put("Volume", volume);
		v.put("Cover", 1000 + track % 3);
		v.put("InfoDialog", info());
		Bytes e = new Bytes();
		int n = 0;
		for (Map.Entry<String, Object> x : v.entrySet()) {
			if (x.getValue().equals(shown.get(x.getKey()))) continue;
			if (x.getKey().equals("Cover") && shown.containsKey("Cover")) {
				e.b('U').s("Cover").b(0x80).u16(1).b('V');
				n++;
			}
			e.b('U').s(x.getKey());
			if (x.getValue() instanceof Integer) e.b(0x80).u16((Integer) x.getValue()); else e.b(0x81).s((String) x.getValue());
			e.b('V');
			n++;
			shown.put(x.getKey(), x.getValue());
		}
		Bytes o = new Bytes().b(0, n);
		o.write(e.toByteArray(), 0, e.size());
		return o.toByteArray();
	}

	// ---- images: PNG drawn from the id and the state ---------------------------------------

	private static final int[] PALETTE = {0x3060C0, 0xC04040, 0x40A040, 0xC0A030, 0x8040C0, 0x30A0A0, 0xC06030, 0x808080};

	/**
	 * id -1 = profile icon, 0 = background, 1001 = cover (tint), others = control images at the size layout()
	 * gives them (a button's with its label word) or menu images.
	 */
	synchronized byte[] image(String profile, int id) {
		boolean desk = DESKTOP.equals(name(profile));
		if (imageSizes.isEmpty()) layout(true);
		int[] size = id == 0 ? new int[]{320, 480} : id > 0 && imageSizes.containsKey(id) ? imageSizes.get(id) : new int[]{64, 64};
		String word = id > 0 ? imageWords.get(id) : null;
		BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int colour = id == -1 ? (desk ? 0x2080FF : 0xFF8020) : id == 0 ? 0x181830 : id == 1001 ? PALETTE[track % PALETTE.length] : PALETTE[Math.abs(id) % PALETTE.length];
		g.setColor(new Color(colour));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.WHITE);
		if (id == -1 && desk) g.drawRect(10, 14, 44, 30);
		if (word != null) {
			try {
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				int pt = 16;
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, pt));
				while (pt > 8 && g.getFontMetrics().stringWidth(word) > size[0] - 6) g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, --pt));
				FontMetrics m = g.getFontMetrics();
				g.drawString(word, (size[0] - m.stringWidth(word)) / 2, (size[1] - m.getHeight()) / 2 + m.getAscent());
			} catch (Throwable noFonts) {
				// headless without fonts: the image keeps its size and colour
			}
		}
		g.dispose();
		return png(img);
	}

	static byte[] png(BufferedImage img) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", o);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return o.toByteArray();
	}

	// ---- desktop ------------------------------------------------------------------------------

	synchronized void pointer(int x, int y, boolean relative) {
		pointerX = Math.max(0, Math.min(screenW - 1, relative ? pointerX + x : x));
		pointerY = Math.max(0, Math.min(screenH - 1, relative ? pointerY + y : y));
	}

	/** A frame of the stand-in desktop at the size the app asked for: a grid, the pointer, the last key/text/action. */
	synchronized byte[] frame() {
		BufferedImage img = new BufferedImage(frameW, frameH, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x204060));
		g.fillRect(0, 0, frameW, frameH);
		g.setColor(new Color(0x305070));
		for (int x = 0; x < frameW; x += 40) g.drawLine(x, 0, x, frameH);
		for (int y = 0; y < frameH; y += 40) g.drawLine(0, y, frameW, y);
		int px = pointerX * frameW / screenW, py = pointerY * frameH / screenH;
		g.setColor(Color.YELLOW);
		g.fillRect(px - 1, py - 8, 3, 17);
		g.fillRect(px - 8, py - 1, 17, 3);
		g.setColor(new Color(Math.abs(lastKey.hashCode()) & 0xFFFFFF | 0x404040));
		g.fillRect(0, frameH - 12, frameW * (frames % 20 + 1) / 20, 12);
		try {
			g.setColor(Color.WHITE);
			g.drawString("key " + lastKey + "  text " + lastText, 8, 20);
			g.drawString(lastAction + "  pointer " + pointerX + "," + pointerY, 8, 40);
		} catch (Throwable noFonts) {
			// headless without fonts: the frame still shows pointer and key colour
		}
		g.dispose();
		frames++;
		return png(img);
	}
}
