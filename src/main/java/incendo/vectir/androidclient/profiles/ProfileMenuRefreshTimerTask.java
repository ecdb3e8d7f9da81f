/*
 * Timer tick that asks the server for the item count of the profile menu at the current path, and
 * stops the timer once the activity is paused or closing.
 */
package incendo.vectir.androidclient.profiles;

import java.util.TimerTask;

import incendo.vectir.androidclient.NetworkLog;

final class ProfileMenuRefreshTimerTask extends TimerTask
{
	final ProfileMenuActivity activity;

	ProfileMenuRefreshTimerTask(final ProfileMenuActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void run()
	{
		boolean stopTimer = false;

		// A category-5 current item with no children, such as the one NextPageClickListener
		// creates, makes the tick skip the poll but keeps the timer running.
		if (this.activity.currentItem != null && this.activity.currentItem.getCategory() == 5 && this.activity.currentItem.getChildren() == null)
        {
			// Wait for current request
        }
        else if (this.activity.paused || this.activity.closing)
        {
        	NetworkLog.appendLog("Menu timer stopped in tick", this.activity);
        	stopTimer = true;
        }
        else
        {
        	// The path is rebuilt on each tick, so navigation since the last tick is reflected in
        	// the request, and it is kept in cachedPath.
        	this.activity.cachedPath = this.activity.buildMenuPath();
        	
        	this.activity.networkClient.requestMenuCount(this.activity.profileName, this.activity.cachedPath);
        }

		if (stopTimer)
        {
			this.activity.stopRefreshTimer();
        }
	}
}
