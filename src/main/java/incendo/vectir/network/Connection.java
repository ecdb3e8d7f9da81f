/*
 * Runs request and reply exchanges over a pair of byte streams. handleMessage picks the framing
 * for a message and queues it for a SendQueueThread, which calls transmit; transmit writes through
 * sendWithRetry, reads the reply with readFrame or, for multi-part replies, receiveContinued, then
 * passes it to the handler for the command type. Replies and their length travel through shared
 * fields such as receiveBuffer, charBuffer and receivedLength. For displayType 0 a ReadTimeoutTask
 * counts down timeoutCounter under lock and closes the streams when a read stalls. setStreams must
 * come first, and a failed exchange ends in disconnect.
 */
package incendo.vectir.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.Vector;

public final class Connection extends RemoteDesktopClient
{
	protected OutputStream output = null;
	protected InputStream input = null;
	/**
	 * Countdown in timer ticks of 500 ms, guarded by lock; readFrame sets it to 8 before reading
	 * and to 0 once a header is in, and ReadTimeoutTask decrements it.
	 */
	protected int timeoutCounter = 0;
	/**
	 * Length of the last reply: the whole frame length for a single frame, or the sum of the
	 * frames' length fields after receiveContinued.
	 */
	protected int receivedLength = 0;
	private boolean simpleMode = false;
	protected boolean timedOut = false;
	/**
	 * Set per message in handleMessage; when true, readFrame keeps the raw bytes in the caller's
	 * buffer and skips the char copy.
	 */
	protected boolean extendedProtocol = false;
	protected int flags;
	private boolean headerOnly = false;
	protected Object lock = new Object();
	/**
	 * True only while a blocking read is in progress, so the timeout task closes streams only
	 * then.
	 */
	protected boolean reading = false;
	protected boolean closedByTimeout = false;
	/**
	 * Once set by onServerVersionKnown, extended frames carry a five-byte header with a 32-bit
	 * length.
	 */
	protected boolean wideLength = false;
	private boolean connectionReset = false;
	protected boolean sendPending = false;
	protected boolean sendActive = false;
	protected boolean closing = false;
	private Timer readTimer;
	/**
	 * True from the moment handleMessage accepts a message until transmit finishes it; while set,
	 * further messages are refused.
	 */
	private boolean sending = false;
	/**
	 * Pending requests; its monitor also guards the sender thread's wait and its stop.
	 */
	Vector queue = new Vector();
	/**
	 * Checked by every write loop and by transmit before it dispatches a reply.
	 */
	private boolean streamsOpen = false;
	private SendQueueThread senderThread;
	
	public Connection(int displayType)
	{
		super();
		this.displayType = displayType;
	}

	/**
	 * Returns 0x21 when the write succeeds and no reply is wanted, otherwise the reply code. Up to
	 * three writes are tried; an ECONNRESET message gives 0xC2 with no further tries, another
	 * IOException gives 0xC3, and if the streams are closed before any write the initial 0xC0
	 * stays.
	 */
	private int sendWithRetry(byte[] commandData, boolean waitForResponse)
	{
		int count = 0;
		int retcode = 0xc0;
		boolean succeeded = false;

		try
		{
			Thread.sleep(20);
		}
		catch (Exception e)
		{
		}

		while (!succeeded && count++ < 3 && this.streamsOpen)
		{
			try
			{
				this.output.write(commandData);
				this.output.flush();
				succeeded = true;
			}
			catch (IOException ex)
			{
				String errmsg = "Send data IOException - " + ex.getMessage();
				this.emitLog(errmsg);

				if (errmsg.contains("ECONNRESET"))
				{
					retcode = 0xc2;
					break;
				}

				succeeded = false;
				retcode = 0xc3;
			}
		}

		if (succeeded && !waitForResponse)
		{
			retcode = 0x21;
		}

		if (succeeded && waitForResponse)
		{
			// Compressed replies may span several frames and go through receiveContinued instead.
			if (this.compressed)
			{
				retcode = this.receiveContinued();
			}
			else
			{
				retcode = this.readFrame(this.charBuffer, this.receiveBuffer);

				// After a failed or unreadable reply the server is told to cancel, and leftover
				// reply bytes are drained before the next exchange.
				if (retcode == 0xc0 || retcode == 0xc3)
				{
					this.sendCancel();

					try
					{
						Thread.sleep(200);
					}
					catch (InterruptedException e)
					{

					}

					this.flushInput();
				}
			}
		}

		return retcode;
	}

	/**
	 * Same three-attempt write as sendWithRetry, without reading a reply or stopping early on
	 * ECONNRESET; returns whether a write succeeded.
	 */
	private boolean sendOnce(byte[] commandData)
	{
		int count = 0;
		boolean succeeded = false;

		while (!succeeded && count++ < 3 && this.streamsOpen)
		{
			try
			{
				this.output.write(commandData);
				this.output.flush();
				succeeded = true;
			}
			catch (IOException ex)
			{
				String errmsg = "Send data IOException - " + ex.getMessage();
				this.emitLog(errmsg);
				succeeded = false;
			}
		}

		return succeeded;
	}

	/**
	 * Tears down the timer, the streams and the sender thread in that order. The session event is
	 * dispatched only if loggedIn was set, and loggedIn is then cleared, so a second call
	 * dispatches nothing; isError picks ConnectionLost over CloseRequest.
	 */
	private void disconnect(boolean isError)
	{
		if (this.readTimer != null)
		{
			try
			{
				this.readTimer.cancel();
				this.readTimer = null;
			}
			catch (Exception e)
			{

			}
		}

		// closeStreams clears streamsOpen first, which also ends any send loop still running on the
		// sender thread.
		this.closeStreams();

		if (this.senderThread != null)
		{
			this.senderThread.stop();
			this.senderThread = null;
		}

		if (this.loggedIn)
		{
			this.loggedIn = false;
			String reason = (isError ? "ConnectionLost" : "CloseRequest");

			SessionResult evt = new SessionResult(3);
			evt.setName(reason);
			this.dispatchEvent(evt);
		}
	}

	private void sendAbort()
	{
		this.emitLog("Sending abort");
		// Three-byte frame: a code, then a two-byte length that counts the whole frame, the layout
		// readFrame parses.
		byte[] ack = new byte[]{(byte) 0xFF, 0x00, 0x03};
		this.sendOnce(ack);
	}

	private void sendAck()
	{
		byte[] ack = new byte[]{(byte) 0xA0, 0x00, 0x03};
		this.sendOnce(ack);
	}

	/**
	 * Reads a reply that may span several frames. A first frame with code 0x90 means more follow;
	 * each frame is acknowledged, and for every later frame the 3-byte header is dropped and its
	 * payload appended to the buffer. Ends on the first code other than 0x90, sending an abort
	 * unless it is 0xA0, and leaves receivedLength as the sum of the frames' length fields.
	 */
	private int receiveContinued()
	{
		int offset;
		int dataLen = 0;
		int receivedAmount = 0;

		int retcode = this.readFrame(this.charBuffer, this.receiveBuffer);

		// Extended frames stay in receiveBuffer as bytes; the branch below works on the char copy
		// that readFrame fills.
		if (retcode == 0x90 && this.extendedProtocol)
		{
			// Extended protocol selected.
			dataLen = this.receiveBuffer[1] & 0xFF;
			dataLen = (dataLen << 8) | (this.receiveBuffer[2] & 0xFF);
			receivedAmount += dataLen;
			this.sendAck();

			byte[] moreData = new byte[this.chunkSize];
			// The first frame fills the start of the buffer with its header kept, so later
			// payloads begin at chunkSize. With chunkSize 1024 the second frame's 1021 payload
			// bytes go to 1024..2044 and the next offset is 2045.
			offset = this.chunkSize;

			while (retcode == 0x90)
			{

				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{

				}

				retcode = this.readFrame(null, moreData);

				// A chunk that would run past the buffer is treated as an invalid reply and ends
				// the loop with an abort.
				if ((retcode == 0xA0 || retcode == 0x90) && offset + this.chunkSize - 3 > this.receiveBuffer.length)
				{
					this.emitLog("Incorrect message size detected - " + String.valueOf(offset + this.chunkSize - 3));
					retcode = 0xC0;
				}

				if (retcode == 0xA0 || retcode == 0x90)
				{
					System.arraycopy(moreData, 3, this.receiveBuffer, offset, this.chunkSize - 3);
				}
				else
				{
					this.sendAbort();
					break;
				}

				dataLen = moreData[1] & 0xFF;
				dataLen = (dataLen << 8) | (moreData[2] & 0xFF);
				receivedAmount += dataLen;
				this.sendAck();
				offset += this.chunkSize - 3;
			}

			this.receivedLength = receivedAmount;
			return retcode;
		}

		if (retcode == 0x90)
		{
			// charBuffer holds one value in 0..255 per char, so no masking is needed here.
			dataLen = this.charBuffer[1];
			dataLen = (dataLen << 8) | this.charBuffer[2];
			receivedAmount += dataLen;
			this.sendAck();
			char[] moreData = new char[this.chunkSize];
			offset = this.chunkSize;

			while (retcode == 0x90)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{

				}

				retcode = this.readFrame(moreData, null);

				if ((retcode == 0xA0 || retcode == 0x90) && offset + this.chunkSize - 3 > this.charBuffer.length)
				{
					this.emitLog("Incorrect message size detected - " + String.valueOf(offset + this.chunkSize - 3));
					retcode = 0xC0;
				}

				if (retcode == 0xA0 || retcode == 0x90)
				{
					System.arraycopy(moreData, 3, this.charBuffer, offset, this.chunkSize - 3);
				}
				else
				{

					this.sendAbort();
					break;
				}

				dataLen = moreData[1];
				dataLen = (dataLen << 8) | moreData[2];
				receivedAmount += dataLen;
				this.sendAck();
				offset += this.chunkSize - 3;
			}

			this.receivedLength = receivedAmount;
		}

		return retcode;
	}

	/**
	 * Discards bytes already waiting on the input after a 200 ms pause; each pass reads at most 64
	 * chunks of up to 8192 bytes, and any exception ends the flush silently.
	 */
	private void flushInput()
	{
		if (this.input != null)
		{
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{

			}

			try
			{
				byte[] dummy = new byte[8192];
				int nPasses = 0;

				while (true)
				{
					int nTries = 0;

					while (this.input.available() > 0 && nTries++ < 64)
					{
						int howMany = this.input.available() <= 8192 ? this.input.available() : 8192;
						this.emitLog("Flushing input stream");
						this.input.read(dummy, 0, howMany);
					}

					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{

					}

					// Data may have arrived during the sleep; flush again, at most three passes in all.
					if (this.input.available() <= 0)
					{
						return;
					}

					if (nPasses++ >= 2)
					{
						break;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Output is flushed then closed in finally, so close runs even if flush throws; failures on
	 * either stream are ignored, and input is closed even when output fails.
	 */
	final void closeStreams()
	{
		this.streamsOpen = false;

		try
		{
			if (this.output != null)
			{
				try
				{
					this.output.flush();
				}
				finally
				{
					this.output.close();
				}
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			if (this.input != null)
			{
				this.input.close();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads one frame: a header holding a code and a length, then the rest of the frame up to that
	 * length, which counts the header too. Returns the code byte on success, 0xC2 for end of
	 * stream or a reset, 0xC3 for another IOException and 0xC0 for anything else. For header bytes
	 * A0 01 02 the code is 0xA0 and the frame length is 258, so 255 more bytes are read.
	 */
	@Override
	protected final char readFrame(char[] charBuffer, byte[] byteBuffer)
	{
		int bytesToRead;
		boolean succeeded = false;
		boolean isConnectionError = false;
		char retcode = 192;
		int received = 0;

		// In the normal case the byteBuffer argument is ignored and the frame lands in normalReplyBuffer.
		// It reaches the caller only through the char copy at the end.
		if (!this.extendedProtocol)
		{
			// Normal case
			byteBuffer = this.normalReplyBuffer;
			// The header is the code byte plus a 16-bit length.
			bytesToRead = 3;
		}
		else
		{
			// Read extended protocol info (4, or 6 if wideLength)
			this.imageOffset = 4;

			if (this.extendedProtocol && this.wideLength)
			{
				bytesToRead = 5;
				this.imageOffset = 6;
			}
			else
			{
				bytesToRead = 3;
			}
		}

		// So that we don't hang around if server doesn't send us anything for whatever mysterious
		// reason...
		if (this.displayType == 0)
		{
			synchronized (this.lock)
			{
				// This will be decremented every half a second and if nothing is received for
				// at least 4 seconds, we break out of this.
				this.timeoutCounter = 8;
			}
		}

		while (!succeeded && !isConnectionError && received < bytesToRead)
		{
			try
			{
				this.reading = true;
				int read = this.input.read();
				this.reading = false;

				if (read >= 0)
				{
					byteBuffer[received++] = (byte) read;
				}
				else
				{
					// End of stream: the other side closed the connection, as a reset does.
					retcode = 0xC2;
					isConnectionError = true;
					break;
				}
			}
			catch (IOException ex)
			{
				String errmsg = "Receive IOException - " + (ex.getMessage() != null ? ex.getMessage() : "IOException");
				this.emitLog(errmsg);

				if (errmsg.contains("ECONNRESET") || errmsg.contains("bt socket closed"))
				{
					retcode = 0xC2;
				}
				else
				{
					retcode = 0xC3;
				}

				isConnectionError = true;
				break;
			}

			if (received >= 3 && (char) (byteBuffer[0] & 0xff) == 0x20)
			{
				// Server is busy. Wait a while and read the header again.
				this.emitLog("Server busy");
				received = 0;

				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{

				}
			}
		} // while

		if (!isConnectionError && received >= bytesToRead)
		{
			// Header complete; stop the read timeout.
			if (this.displayType == 0)
			{
				synchronized (this.lock)
				{
					this.timeoutCounter = 0;
				}
			}

			retcode = (char) (byteBuffer[0] & 0xff);

			// For header bytes 90 00 00 10 00 the frame length is 4096.
			if (this.wideLength && this.extendedProtocol)
			{
				// 32-bit message length
				bytesToRead = (char) (byteBuffer[1] & 0xff) << 24;
				bytesToRead |= (char) (byteBuffer[2] & 0xff) << 16;
				bytesToRead |= (char) (byteBuffer[3] & 0xFF) << 8;
				bytesToRead |= (char) (byteBuffer[4] & 0xff);
			}
			else
			{
				bytesToRead = (char) (byteBuffer[1] & 0xff) << 8;
				bytesToRead |= (char) (byteBuffer[2] & 0xFF);
			}
		}

		// 262144 is 256 KiB; a larger length is taken as a bad header, and the input is drained so
		// the next read does not start inside this frame.
		if (bytesToRead > 262144)
		{
			// We have sanity checked against what we consider a bad header
			this.emitLog("Incorrect message size detected - " + String.valueOf(bytesToRead));
			this.flushInput();
			succeeded = false;
			isConnectionError = true;
			retcode = 0xC0;
		}

		while (!succeeded && !isConnectionError && received < bytesToRead)
		{
			try
			{
				// The counter is rearmed before every chunk, so a slow but steady reply does not
				// time out; only a gap of about four seconds does.
				if (!succeeded && !isConnectionError && this.displayType == 0)
				{
					synchronized (this.lock)
					{
						this.timeoutCounter = 8;
					}
				}

				this.reading = true;
				// read may return fewer bytes than asked; the loop accumulates until the frame
				// length is reached.
				int dataLen = this.input.read(byteBuffer, received, bytesToRead - received);
				this.reading = false;

				if (dataLen >= 0)
				{
					received += dataLen;
				}
				else
				{
					retcode = 0xC2;
					isConnectionError = true;
					break;
				}
			}
			catch (IOException ex)
			{
				String errmsg = "ReceiveData exception - " + (ex.getMessage() != null ? ex.getMessage() : "IOException");
				this.emitLog(errmsg);
				if (errmsg.contains("ECONNRESET") || errmsg.contains("bt socket closed"))
				{
					retcode = 0xC2;
				}
				else
				{
					retcode = 0xC3;
				}

				isConnectionError = true;
				break;
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				String errmsg = String.format("ArrayIndexOutOfBoundsException - %s, messageLen=%s, nRead=%s",
						e.getMessage() != null ? e.getMessage() : "ArrayIndexOutOfBoundsException", String.valueOf(bytesToRead),
						String.valueOf(received));
				this.emitLog(errmsg);

				isConnectionError = true;
				break;
			}

			try
			{
				Thread.sleep(1);
			}
			catch (Exception e)
			{

			}
		}

		if (!isConnectionError && received >= bytesToRead)
		{
			succeeded = true;
			this.receivedLength = received;
		}
		else
		{
			succeeded = false;

			// ECNNRESET-style and IO errors keep their codes; anything else, such as a length over
			// the cap or an array overflow, becomes 0xC0.
			if (retcode != 0xC2 && retcode != 0xC3)
			{
				retcode = 0xC0;
			}
		}

		// Now build the byte array into a char array
		if (!this.extendedProtocol && succeeded)
		{
			// Each byte widens to a char in 0..255; charBuffer must hold at least receivedLength
			// chars.
			for (int i = 0; i < this.receivedLength; i++)
			{
				charBuffer[i] = (char) (byteBuffer[i] & 0xff);
			}
		}

		return retcode;
	}

	/**
	 * Must be called before any message is sent. Until then streamsOpen is false and every send
	 * loop exits at once.
	 */
	public final void setStreams(OutputStream output, InputStream input)
	{
		this.output = output;
		this.input = input;
		this.streamsOpen = true;
	}

	@Override
	public final boolean closeTransport()
	{
		this.disconnect(false);
		return true;
	}

	/**
	 * Accepts a message only when no exchange is running and returns false otherwise. Framing
	 * choices are made here, on the caller's thread, before transmit runs on the sender thread.
	 */
	@Override
	protected final boolean handleMessage(Request msg)
	{
		// For displayType 0 a timer fires every 500 ms from now on; it is created once and
		// cancelled in disconnect.
		if (this.displayType == 0 && this.readTimer == null)
		{
			this.readTimer = new Timer();
			ReadTimeoutTask rtt = new ReadTimeoutTask(this, this);
			this.readTimer.schedule(rtt, 0, 500);
		}

		if (!this.sending)
		{
			this.sending = true;

			// Extended types keep their replies as raw bytes in receiveBuffer for
			// handleFrameUpdate or handleBinaryData.
			if (msg.getType() == 51 || msg.getType() == 57 || msg.getType() == 89 || msg.getType() == 98)
			{
				if (msg.getType() == 51)
				{
					this.headerOnly = true;
				}
				else
				{
					this.headerOnly = false;
				}

				this.extendedProtocol = true;
			}
			else
			{
				this.extendedProtocol = false;
			}

			this.receivedLength = 0;

			// An empty data array throws here. A first char of 3 turns on simpleMode, in which
			// transmit keeps asking for more while the server answers 0x90.
			if (msg.getData()[0] == (char) 3)
			{
				this.simpleMode = true;
			}
			else
			{
				this.simpleMode = false;
			}

			if (this.senderThread == null)
			{
				// first time through this code
				this.senderThread = new SendQueueThread(this);
			}

			// notify wakes the sender thread waiting on the queue; the message is sent later, so
			// true means queued, not delivered.
			synchronized (this.queue)
			{
				this.queue.addElement(msg);
				this.queue.notify();
			}

			return true;
		}
		else
		{
			this.emitLog("Send already active");
			this.emitLog("Hdr = " + String.valueOf(msg.getType()));
		}

		return false;
	}

	@Override
	protected final void onServerVersionKnown()
	{
		this.wideLength = true;
	}

	/**
	 * Runs on the sender thread for each queued message. Each char is narrowed to its low byte,
	 * then the whole exchange is tried up to three times; success is 0x21 when no reply is wanted,
	 * or 0xA0 or 0x90. On success the reply goes to handleFrameUpdate for type 51,
	 * handleBinaryData for other extended types, else processResponse; a failure, or streams
	 * closed meanwhile, ends in disconnect(true).
	 */
	protected final void transmit(Request msg)
	{
		char[] command = msg.getData();
		this.lastCommand = msg.getType();
		this.flags = msg.getFlags();

		byte[] byteCmd = new byte[command.length];

		for (int i = 0; i < command.length; i++)
		{
			byteCmd[i] = (byte) command[i];
		}

		this.receivedLength = 0;
		boolean success = false;
		int retcode = 0x00;
		int nTries = 0;

		while (!success && nTries++ < 3 && this.streamsOpen)
		{
			if (nTries > 1)
			{
				this.emitLog("Resending message");
			}

			boolean wantResponse = true;

			// Messages with flag 34 expect no response.
			if (this.flags == 34)
			{
				wantResponse = false;
			}

			retcode = this.sendWithRetry(byteCmd, wantResponse);

			if (this.simpleMode)
			{
				while (retcode == 0x90)
				{
					// Keep requesting the next part while the server reports more data.
					retcode = this.sendWithRetry(new byte[]{3, 0, 3}, wantResponse);
				}
			}

			if ((!wantResponse && retcode == 0x21) || (retcode == 0xA0 || retcode == 0x90))
			{
				success = true;
			}
			else
			{

				if (retcode == 0xC0)
				{
					this.emitLog("Invalid response code - " + String.valueOf(retcode));
				}
				else if (retcode == 0xC3)
				{
					this.emitLog("Message failed - IOException");
				}
				else if (retcode == 0xC2)
				{
					this.emitLog("Server connection reset");
					this.connectionReset = true;
				}

				success = false;
			}

			// loggedIn is forced on so that disconnect below dispatches ConnectionLost. A reset
			// is never retried.
			if (!success && this.connectionReset)
			{
				this.loggedIn = true;
				this.connectionReset = false;
				break;
			}
		}

		// Cleared before the reply handlers run, so a handler may queue the next message through
		// handleMessage.
		this.sending = false;

		if (success && this.streamsOpen)
		{
			if (this.lastCommand == 51)
			{
				this.handleFrameUpdate(this.receiveBuffer, this.receivedLength);
			}
			else
			{
				if (this.extendedProtocol && !this.headerOnly)
				{
					this.handleBinaryData(this.receiveBuffer, this.receivedLength, this.lastCommand);
				}
				else
				{
					this.processResponse(this.charBuffer, this.receivedLength, this.lastCommand);
				}
			}
		}
		else
		{
			this.disconnect(true);
		}
	}

	/**
	 * Four-byte frame sent once with no reply read; ReadTimeoutTask also calls this from the timer
	 * thread.
	 */
	protected final void sendCancel()
	{
		byte[] cancel = new byte[]{(byte) 0x82, 0x00, 0x04, 0x50};
		this.sendOnce(cancel);
	}

	
	
}
