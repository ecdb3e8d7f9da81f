package incendo.vectir.network;

/**
 * Single worker that sends queued messages in order. transmit runs while the queue lock is held,
 * so handleMessage blocks until the current exchange ends. The stop flag is checked between
 * messages and while waiting for one.
 */
final class SendQueueThread implements Runnable
{
	final Connection owner;
	private boolean stopped;

	SendQueueThread(Connection owner)
	{
		super();
		this.owner = owner;
		this.stopped = false;
		
		Thread t = new Thread(this);
		t.start();
	}

	public final void stop()
	{
		synchronized (this.owner.queue2)
		{
			this.stopped = true;
			this.owner.queue2.notify();
		}
	}

	public final void run()
	{
		while (!this.stopped)
		{
			synchronized (this.owner.queue2)
			{
				while (this.owner.queue2.isEmpty() && !this.stopped)
				{
					try
					{
						this.owner.queue2.wait();
					}
					catch (InterruptedException ex)
					{
					}
				}

				if (this.owner.queue2.size() > 0)
				{
					Request element = (Request) this.owner.queue2.elementAt(0);
					this.owner.queue2.removeElementAt(0);
					this.owner.transmit(element);
					this.owner.queue2.notify();
				}
			} // sync
		} // while
	}
}
