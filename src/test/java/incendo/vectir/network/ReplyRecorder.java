package incendo.vectir.network;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: records the replies a NetworkClient hands its listeners (on any thread) and what the stand-in prints. */
public final class ReplyRecorder implements ReplyListener {
	private final LinkedBlockingQueue<Reply> replies = new LinkedBlockingQueue<Reply>();
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				synchronized (printed) {
					if (printed.size() > 1 << 20) {
						printed.reset();
					}
					printed.write(b);
				}
			}
		}, true));
	}

	@Override
	public void onReply(Reply reply) {
		replies.add(reply);
	}

	/** The next reply with this code within ms, skipping others (log lines, retries); null if none came. */
	public Reply await(int code, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
			Reply reply = replies.poll(left, TimeUnit.MILLISECONDS);
			if (reply != null && reply.getCode() == code) {
				return reply;
			}
		}
		return null;
	}

	/** Forgets what the stand-in printed so far. */
	public static void clearPrinted() {
		synchronized (printed) {
			printed.reset();
		}
	}

	/** Waits up to ms until the stand-in (in this process) has printed text. */
	public static boolean printed(String text, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			synchronized (printed) {
				if (printed.toString().contains(text)) {
					return true;
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
