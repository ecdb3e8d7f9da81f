/*
 * Carries a network Reply to a ProfilePanel so it can be posted as a Runnable; run hands the reply
 * to the panel's handleReply on the thread that runs it.
 */
package incendo.vectir.androidclient.profiles;

import incendo.vectir.network.Reply;

public final class ProfilePanelUpdateRunnable implements Runnable
{
	private Reply reply;

    final ProfilePanel panel;

    public ProfilePanelUpdateRunnable(final ProfilePanel panel, final Reply reply)
    {
    	this.panel = panel;
    	this.reply = reply;
    }

    @Override
	public final void run()
    {
    	this.panel.handleReply(this.reply);
    }
}
