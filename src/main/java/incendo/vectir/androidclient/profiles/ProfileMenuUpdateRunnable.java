package incendo.vectir.androidclient.profiles;

import incendo.vectir.network.Reply;

/**
 * Wraps a network reply so it can be posted as a Runnable and handled by the activity's
 * handleReply.
 */
public final class ProfileMenuUpdateRunnable implements Runnable
{
	private Reply device;

    final ProfileMenuActivity activity;

    public ProfileMenuUpdateRunnable(final ProfileMenuActivity activity, final Reply device)
    {
    	this.activity = activity;
    	this.device = device;
    }

    @Override
	public final void run()
    {
    	this.activity.handleReply(this.device);
    }
}
