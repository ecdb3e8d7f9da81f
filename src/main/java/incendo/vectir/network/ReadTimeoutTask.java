/*
 * Timer task that, on every tick, counts down the connection's timeoutCounter; when it reaches
 * zero while a read is blocked, the connection's streams are closed, and a cancel is sent two
 * ticks earlier.
 */
package incendo.vectir.network;

import java.util.TimerTask;

final class ReadTimeoutTask extends TimerTask
{
	final Connection owner;
	Connection connection;

	ReadTimeoutTask(Connection owner, Connection connection)
	{
		super();
		this.owner = owner;
		this.connection = connection;
	}

	public final void run()
	{
		if (this.connection != null)
		{
			// The unlocked check skips idle ticks; the decrement itself runs under lock, which
			// readFrame also takes.
			if (this.connection.timeoutCounter > 0)
			{
				synchronized (this.connection.lock)
				{
					if (--this.connection.timeoutCounter == 0)
					{
						this.connection.timedOut = false;

						if (this.connection.reading)
						{
							this.connection.reading = false;
							this.connection.closedByTimeout = true;
							this.connection.emitLog("Closing connection from readTimeout");
							this.connection.closeStreams();
						}
					}

					if (this.connection.reading && this.connection.timeoutCounter == 2)
					{
						// Send a CANCEL command here. See if it gets through to the server.
						this.connection.sendCancel();
					}
				}
			}
		}
	}
}
