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
		synchronized (this.owner.queue)
		{
			this.stopped = true;
			this.owner.queue.notify();
		}
	}

	public final void run()
	{
		while (!this.stopped)
		{
			synchronized (this.owner.queue)
			{
				while (this.owner.queue.isEmpty() && !this.stopped)
				{
					try
					{
						this.owner.queue.wait();
					}
					catch (InterruptedException ex)
					{
					}
				}

				if (this.owner.queue.size() > 0)
				{
					Request element = (Request) this.owner.queue.elementAt(0);
					this.owner.queue.removeElementAt(0);
					this.owner.transmit(element);
					this.owner.queue.notify();
				}
			} // sync
		} // while
	}
}
