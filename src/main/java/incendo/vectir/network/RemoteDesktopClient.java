package incendo.vectir.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Timer;
import java.util.Vector;

/**
 * Encodes the requests of one server session and decodes its replies into SessionResult objects. The
 * framing itself (one request in flight, busy/ack/cancel frames, three tries) is Connection's.
 * <p>
 * Byte order is big-endian. s\0 is a UTF-8 string ended by one 0 byte (null = just the 0), n32 a
 * 32-bit int, n16 a 16-bit int, b1 one byte (1/0). Reply offsets count from the code byte, as the
 * readers of the replies do.
 * <p>
 * <b>Request frame</b>: {@code 82 len16 T body}, len = whole frame including the 3 header bytes, T
 * = request letter (the Request type). The cancel frame {@code 82 00 04 50} (T 'P') gets no reply.
 * Every other request gets exactly one reply frame. No request uses simple mode (data[0] 3) or
 * chunked replies, so the server never sends 0x90.
 * <p>
 * <b>Input commands</b> take the form of the UDP bridge command packet, with three fields added:
 * {@code 82 len16 36 target\0 C id:n32 73('s') s1\0 s2\0 i1:n32 i2:n32 flag:b1}; the Request
 * type is C. C 'p' run menu item (runMenuItem: id command, s1 menu, s2 item; its long form
 * adds i1 context menu, i2 action, flag), 'q' button (id, s1 "true"/"false"), 'r' text (s1), 'u'
 * mouse (id code, s1 s2 the two values as text), 'v' menu back (s1 menu), 'w' key (id), 'x'
 * position (sendPosition: id code, s1 s2 the two values as text). Reply {@code A0 00 03}, no result.
 * <p>
 * <b>Other requests</b> (body after T) and the SessionResult each reply becomes:
 * <ul>
 * <li>'H' login: address\0 clientVersion\0 deviceId\0 x:n32 y:n32 width:n32 height:n32
 * pwLen:n16 pw (ConnectionInfo.password). Reply [3] status: 0 logged in, then version\0 name\0
 * platform\0 features\0 licence\0 gives 1 (licence "trial &lt;days left&gt;", "full", "free" or
 * "lite"); 1 wrong password gives 14; 2 refused gives 2.</li>
 * <li>'K' ping when idle for a period: ack; 6 with no items, so that a screen kept connected in
 * the background hears from the server every period.</li>
 * <li>'L' profile list (requestProfileList): 15 with the frame's chars.</li>
 * <li>'D' details (requestDetails): profile\0 landscape:b1 width:n32 height:n32; 8.</li>
 * <li>'O' profile opened/closed (setProfileOpen): profile\0 open:b1; ack, no result.</li>
 * <li>A profile downloads as the panel drives it: background image (requestBackground, '9' id 0), then
 * menus if details[9] &gt; 0, then the layout if details[7] &gt; 0, then its images.</li>
 * <li>'M' menus (requestMenus): profile\0; 12. 'R' layout (requestLayout): profile\0 part:n32 (0); 10.</li>
 * <li>'U' status poll (requestStatus): profile\0; 11.</li>
 * <li>'T' menu items (requestMenu): profile\0 n:n16 n strings\0 flag:b1; 13.</li>
 * <li>'C' menu poll (requestMenuCount): profile\0 n:n16 n strings\0; 17.</li>
 * <li>'F' menu search (sendSearch): profile\0 n:n16 n strings\0 query\0; ack, no result.</li>
 * <li>'S' desktop settings (startDesktop): width:n32 height:n32 delay:n32 n:n16 n values:n32; ack,
 * then the frame requests start. 'X' leave desktop (stopDesktop): ack, frames stop.</li>
 * <li>Extended (Request types 51, 57, 89, 98): '9' image (requestImage, and requestImages with one
 * request per id): profile\0 id:n32; '9'-like 'Y' menu image (requestMenuImages, one per index): profile\0 menu\0
 * index:n32; both give 9 with the bitmap, count = id or index, and the image bytes. 'b' profile
 * icon (requestProfileIcon): profile\0; 16 with the image bytes. '3' desktop frame: no body.</li>
 * </ul>
 * <b>Reply frame</b>: {@code A0 len16 payload}, len = whole frame. Extended replies carry
 * {@code A0 len32} once the login reply has set the server version, else {@code A0 len16}; the
 * next byte is the kind and the data runs from imageOffset to the end: kind 0 nothing, 1 image
 * bytes, 2 (desktop only) cursor x:n16 y:n16, which becomes 18 with those four chars. A desktop
 * frame image becomes 7 once decoded. Busy is {@code 20 00 03}.
 * <p>
 * Requests made while one is in flight wait here in order and go out after its reply; the same
 * request is not queued twice.
 */
public abstract class RemoteDesktopClient
{
	/** 0 = Bluetooth (read watchdog on), 1 = WiFi. */
	protected int displayType;
	protected boolean compressed = false;
	protected char[] charBuffer = new char[65536];
	protected byte[] receiveBuffer = new byte[262144];
	protected byte[] normalReplyBuffer = new byte[65536];
	protected int chunkSize = 1024;
	protected int imageOffset = 4;
	protected int lastCommand;
	protected boolean loggedIn = false;
	volatile boolean connected = false;
	volatile boolean pendingImage = false;
	volatile boolean awaitingReply = false;
	volatile boolean writeInProgress = false;

	private static final int PING_PERIOD = 3000;
	private ResultListener listener;
	private final Vector pending = new Vector();
	private Request current;
	private Timer pingTimer;
	private volatile boolean desktop = false;
	private boolean frameRequested = false;
	private byte[] frameData;

	protected abstract char readFrame(char[] charBuffer, byte[] byteBuffer);

	public abstract boolean closeTransport();

	protected abstract boolean handleMessage(Request msg);

	protected abstract void onServerVersionKnown();

	public final void setListener(ResultListener listener)
	{
		this.listener = listener;
	}

	protected final void dispatchEvent(SessionResult msg)
	{
		if (msg.getCode() == 3)
		{
			this.stopSession();
		}

		if (this.listener != null)
		{
			this.listener.onResult(msg);
		}
	}

	protected final void emitLog(String text)
	{
		SessionResult msg = new SessionResult(5);
		msg.setName(text);
		this.dispatchEvent(msg);
	}

	private void stopSession()
	{
		this.connected = false;
		this.desktop = false;

		if (this.pingTimer != null)
		{
			this.pingTimer.cancel();
			this.pingTimer = null;
		}

		synchronized (this.pending)
		{
			this.pending.removeAllElements();
		}
	}

	// Starts msg at once when nothing is in flight, else queues it behind the current exchange.
	private boolean send(int type, char[] data)
	{
		Request msg = new Request(type, 0, data);

		synchronized (this.pending)
		{
			if (!this.connected)
			{
				return false;
			}

			this.awaitingReply = true;

			if (this.writeInProgress)
			{
				// A request already waiting (a repeated poll, say) is not queued twice.
				for (int i = 0; i < this.pending.size(); i++)
				{
					Request waiting = (Request) this.pending.elementAt(i);

					if (waiting.getType() == type && Arrays.equals(waiting.getData(), data))
					{
						return true;
					}
				}

				this.pending.addElement(msg);
				return true;
			}

			return this.start(msg);
		}
	}

	private boolean start(Request msg)
	{
		this.writeInProgress = true;
		this.current = msg;

		if (!this.handleMessage(msg))
		{
			this.writeInProgress = false;
			return false;
		}

		return true;
	}

	// Called once a reply has been handled: the next queued request goes out.
	private void sendNext()
	{
		synchronized (this.pending)
		{
			this.writeInProgress = false;

			while (this.connected && this.pending.size() > 0)
			{
				Request msg = (Request) this.pending.elementAt(0);
				this.pending.removeElementAt(0);

				if (this.start(msg))
				{
					break;
				}
			}
		}
	}

	final boolean sendPing()
	{
		synchronized (this.pending)
		{
			if (!this.connected || this.writeInProgress)
			{
				return false;
			}

			return this.start(new Request('K', 0, frame('K', new ByteArrayOutputStream())));
		}
	}

	private static void putString(ByteArrayOutputStream out, String s)
	{
		if (s != null)
		{
			try
			{
				byte[] b = s.getBytes("UTF-8");
				out.write(b, 0, b.length);
			}
			catch (Exception e)
			{
			}
		}

		out.write(0);
	}

	private static void putInt(ByteArrayOutputStream out, int value)
	{
		out.write(value >> 24);
		out.write(value >> 16);
		out.write(value >> 8);
		out.write(value);
	}

	private static void putShort(ByteArrayOutputStream out, int value)
	{
		out.write(value >> 8);
		out.write(value);
	}

	private static void putStrings(ByteArrayOutputStream out, String profile, String[] items)
	{
		putString(out, profile);
		putShort(out, items != null ? items.length : 0);

		for (int i = 0; items != null && i < items.length; i++)
		{
			putString(out, items[i]);
		}
	}

	private static char[] frame(int code, ByteArrayOutputStream body)
	{
		byte[] b = body.toByteArray();
		int len = b.length + 4;
		char[] data = new char[len];
		data[0] = 0x82;
		data[1] = (char) ((len >> 8) & 0xFF);
		data[2] = (char) (len & 0xFF);
		data[3] = (char) code;

		for (int i = 0; i < b.length; i++)
		{
			data[i + 4] = (char) (b[i] & 0xFF);
		}

		return data;
	}

	private boolean sendProfileRequest(int type, String profile)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putString(out, profile);
		return this.send(type, frame(type, out));
	}

	public final boolean login(String address, ConnectionInfo info)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putString(out, address);
		putString(out, info.clientVersion);
		putString(out, info.deviceId);
		putInt(out, info.screenWidth);
		putInt(out, info.screenHeight);
		putInt(out, info.width);
		putInt(out, info.height);
		int pwLen = info.password != null ? info.password.length : 0;
		putShort(out, pwLen);

		if (pwLen > 0)
		{
			out.write(info.password, 0, pwLen);
		}

		this.connected = true;
		new FrameDecoderThread(this).start();
		this.pingTimer = new Timer();
		this.pingTimer.schedule(new PingTask(this), PING_PERIOD, PING_PERIOD);
		return this.send('H', frame('H', out));
	}

	/**
	 * Closes the session. Both transports pass false on a user's close; the session always ends as
	 * a close request, so a cancel never starts the reconnect that a lost connection does.
	 */
	public final void shutdown(boolean isError)
	{
		this.stopSession();
		this.closeTransport();
	}

	public final boolean sendCommand(String target, int type, int id, String s1, String s2, int i1, int i2, boolean flag)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putString(out, target);
		out.write(type);
		putInt(out, id);
		out.write('s');
		putString(out, s1);
		putString(out, s2);
		putInt(out, i1);
		putInt(out, i2);
		out.write(flag ? 1 : 0);
		return this.send(type, frame(0x36, out));
	}

	public final boolean sendPosition(String target, int value1, int value2, int code)
	{
		return this.sendCommand(target, 'x', code, String.valueOf(value1), String.valueOf(value2), -1, -1, false);
	}

	public final boolean requestProfileList()
	{
		return this.send('L', frame('L', new ByteArrayOutputStream()));
	}

	public final boolean requestDetails(String profile, boolean landscape, int width, int height)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putString(out, profile);
		out.write(landscape ? 1 : 0);
		putInt(out, width);
		putInt(out, height);
		return this.send('D', frame('D', out));
	}

	public final boolean setProfileOpen(String profile, boolean open)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putString(out, profile);
		out.write(open ? 1 : 0);
		return this.send('O', frame('O', out));
	}

	// The first step of a profile download: its background, image 0.
	public final boolean requestImage(String profile, int id)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putString(out, profile);
		putInt(out, id);
		return this.send('9', frame('9', out));
	}

	public final boolean requestMenus(String profile)
	{
		return this.sendProfileRequest('M', profile);
	}

	public final boolean requestLayout(String profile)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putString(out, profile);
		putInt(out, 0);
		return this.send('R', frame('R', out));
	}

	public final boolean requestStatus(String profile)
	{
		return this.sendProfileRequest('U', profile);
	}

	public final boolean requestProfileIcon(String profile)
	{
		return this.sendProfileRequest('b', profile);
	}

	public final boolean requestImages(String profile, int[] ids)
	{
		boolean sent = true;

		for (int i = 0; ids != null && i < ids.length; i++)
		{
			sent &= this.requestImage(profile, ids[i]);
		}

		return sent;
	}

	public final boolean requestMenuImages(String profile, String menu, int[] indices)
	{
		boolean sent = true;

		for (int i = 0; indices != null && i < indices.length; i++)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			putString(out, profile);
			putString(out, menu);
			putInt(out, indices[i]);
			sent &= this.send('Y', frame('Y', out));
		}

		return sent;
	}

	public final boolean requestMenu(String profile, String[] path, boolean flag)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putStrings(out, profile, path);
		out.write(flag ? 1 : 0);
		return this.send('T', frame('T', out));
	}

	public final boolean requestMenuCount(String profile, String[] path)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putStrings(out, profile, path);
		return this.send('C', frame('C', out));
	}

	public final boolean sendSearch(String profile, String[] path, String query)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putStrings(out, profile, path);
		putString(out, query);
		return this.send('F', frame('F', out));
	}

	public final boolean startDesktop(int width, int height, int delay, int[] values)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putInt(out, width);
		putInt(out, height);
		putInt(out, delay);
		putShort(out, values != null ? values.length : 0);

		for (int i = 0; values != null && i < values.length; i++)
		{
			putInt(out, values[i]);
		}

		this.desktop = true;
		return this.send('S', frame('S', out));
	}

	public final boolean stopDesktop()
	{
		this.desktop = false;
		return this.send('X', frame('X', new ByteArrayOutputStream()));
	}

	public final boolean isRunning()
	{
		return this.connected;
	}

	public final boolean isDesktop()
	{
		return this.desktop;
	}

	public final boolean isBusy()
	{
		return this.writeInProgress;
	}

	private void requestFrame()
	{
		synchronized (this.pending)
		{
			if (!this.desktop || this.frameRequested)
			{
				return;
			}

			this.frameRequested = true;
		}

		this.send('3', frame('3', new ByteArrayOutputStream()));
	}

	// Turns a normal reply into its result by the request it answers.
	protected final void processResponse(char[] data, int length, int type)
	{
		SessionResult msg = null;

		switch (type)
		{
			case 'H':
				int status = length > 3 ? data[3] : 2;

				if (status == 0)
				{
					int[] pos = new int[]{4};
					String version = readString(data, pos, length);
					String name = readString(data, pos, length);
					String platform = readString(data, pos, length);
					String features = readString(data, pos, length);
					String licence = readString(data, pos, length);
					this.loggedIn = true;
					this.onServerVersionKnown();
					msg = new SessionResult(1);
					msg.setDone(true);
					msg.setSuccess(true);
					msg.setText(version);
					msg.setServerInfo(name, features, licence, platform);
				}
				else
				{
					msg = new SessionResult(status == 1 ? 14 : 2);
				}
				break;
			case 'L':
				msg = new SessionResult(15);
				break;
			case 'D':
				msg = new SessionResult(8);
				break;
			case 'R':
				msg = new SessionResult(10);
				break;
			case 'M':
				msg = new SessionResult(12);
				break;
			case 'U':
				msg = new SessionResult(11);
				break;
			case 'T':
				msg = new SessionResult(13);
				break;
			case 'C':
				msg = new SessionResult(17);
				break;
			case 'K':
				msg = new SessionResult(6);
				break;
		}

		if (msg != null)
		{
			char[] chars = new char[length];
			System.arraycopy(data, 0, chars, 0, length);
			msg.setChars(chars);
			this.dispatchEvent(msg);
		}

		this.sendNext();

		if (type == 'S')
		{
			this.requestFrame();
		}
	}

	private static String readString(char[] data, int[] pos, int length)
	{
		int start = pos[0];
		int end = start;

		while (end < length && data[end] != 0)
		{
			end++;
		}

		pos[0] = end + 1;
		return ByteUtils.charsToString(data, start, Math.min(end, length));
	}

	private byte[] imageBytes(byte[] buffer, int length)
	{
		int kind = length >= this.imageOffset ? buffer[this.imageOffset - 1] : 0;
		int size = kind == 1 ? length - this.imageOffset : 0;
		byte[] bytes = new byte[size];
		System.arraycopy(buffer, this.imageOffset, bytes, 0, size);
		return bytes;
	}

	// Image replies: control and menu images (9) carry the id they were asked for, icons (16) bytes.
	protected final void handleBinaryData(byte[] buffer, int length, int type)
	{
		byte[] bytes = this.imageBytes(buffer, length);
		SessionResult msg;

		if (type == 'b')
		{
			msg = new SessionResult(16);
		}
		else
		{
			char[] request = this.current.getData();
			int n = request.length;
			msg = new SessionResult(9);
			msg.setCount((request[n - 4] << 24) | (request[n - 3] << 16) | (request[n - 2] << 8) | request[n - 1]);
			msg.setImage(bytes.length > 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null);
		}

		msg.setBytes(bytes);
		this.dispatchEvent(msg);
		this.sendNext();
	}

	// A frame image waits for the decoder thread; a cursor or an unchanged screen asks again at once.
	protected final void handleFrameUpdate(byte[] buffer, int length)
	{
		int kind = length >= this.imageOffset ? buffer[this.imageOffset - 1] : 0;

		if (kind == 1)
		{
			this.frameData = this.imageBytes(buffer, length);
			this.pendingImage = true;
		}
		else if (kind == 2 && length >= this.imageOffset + 4)
		{
			SessionResult msg = new SessionResult(18);
			char[] chars = new char[4];

			for (int i = 0; i < 4; i++)
			{
				chars[i] = (char) (buffer[this.imageOffset + i] & 0xFF);
			}

			msg.setChars(chars);
			this.dispatchEvent(msg);
		}

		this.sendNext();

		if (kind != 1)
		{
			this.frameRequested = false;
			this.requestFrame();
		}
	}

	final void decodeImage(int code)
	{
		byte[] data = this.frameData;
		this.pendingImage = false;
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);

		if (image != null)
		{
			SessionResult msg = new SessionResult(code);
			msg.setImage(image);
			this.dispatchEvent(msg);
		}

		this.frameRequested = false;
		this.requestFrame();
	}
}
