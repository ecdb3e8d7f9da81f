package incendo.vectir.androidclient.profiles;

import incendo.vectir.network.Reply;

/**
 * Wraps a network reply so it can be posted as a Runnable and handled by the activity's
 * handleReply.
 */
public final class ProfileMenuUpdateRunnable implements Runnable
{
	private Reply reply;

    final ProfileMenuActivity activity;

    public ProfileMenuUpdateRunnable(final ProfileMenuActivity activity, final Reply reply)
    {
    	this.activity = activity;
    	this.reply = reply;
    }

    @Override
	public final void run()
    {
    	this.activity.handleReply(this.reply);
    }
}
