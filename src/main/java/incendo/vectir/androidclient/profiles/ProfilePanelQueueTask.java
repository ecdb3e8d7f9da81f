/*
 * Timer tick for a profile panel. While input is unlocked and the panel is not suspended, it
 * updates scrolling, sends the oldest queued event as a menu or image request, and otherwise polls
 * status. panel holds the shared refreshing flag and the lastAction counter, and currentPanel
 * supplies the queue, connection and request data.
 */
package incendo.vectir.androidclient.profiles;

import java.util.TimerTask;

final class ProfilePanelQueueTask extends TimerTask
{
	final ProfilePanel panel;

	ProfilePanel currentPanel;

	ProfilePanelQueueTask(final ProfilePanel panel, final ProfilePanel currentPanel)
	{
		super();

		this.panel = panel;
		this.currentPanel = currentPanel;
	}

	@Override
	public final void run()
	{
		if (!this.currentPanel.inputLocked && !this.currentPanel.suspended)
		{
			this.currentPanel.updateScrolling();

			if (!this.panel.refreshing)
			{
				// queueLock guards pendingEvents, so reading and removing the head happen
				// together.
				synchronized (this.currentPanel.queueLock)
				{
					if (this.currentPanel.pendingEvents.size() > 0)
					{
						final ProfileCommandType event = (ProfileCommandType) this.currentPanel.pendingEvents.elementAt(0);

						this.currentPanel.pendingEvents.removeElementAt(0);

						// Set before the request goes out, which blocks further dequeues; type 1
						// sends nothing but leaves it set, and unknown types reset it at once.
						this.panel.refreshing = true;

						switch (event.getType())
						{
							case 0:
								this.currentPanel.connection.requestMenu(this.panel.profileName,
									this.currentPanel.supportedKeys, false);
								break;
							case 1:
								break;
							case 2:
								this.currentPanel.connection.requestImages(this.panel.profileName, this.currentPanel.imageIds);
								break;
							default:
								this.panel.refreshing = false;
						}
					}
				}
			}

			if (!this.panel.refreshing)
			{
				// The comparison uses the value before the increment. With sequence 10, the status
				// request goes out on the tick where lastAction was 11, and the counter restarts
				// at 0; while touching, the counter keeps rising with no request.
				if (this.panel.lastAction++ > this.panel.sequence)
				{
					if (!this.panel.touching)
					{
						this.panel.lastAction = 0;

						this.currentPanel.connection.requestStatus(this.currentPanel.profileName);
					}
				}
			}
			else
			{
				// The same counter clears a stuck refreshing flag. It is not reset when a request
				// starts, so this timeout can fire sooner than 20 ticks after the request.
				if (this.panel.lastAction++ > 20)
				{
					this.panel.refreshing = false;
				}
			}
		}
	}
}
