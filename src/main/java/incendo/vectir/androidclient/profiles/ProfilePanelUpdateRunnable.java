package incendo.vectir.androidclient.profiles;

import incendo.vectir.network.Reply;

/**
 * Wraps a network reply so ProfilePanel.onEvent can handle it from a posted Runnable.
 */
public final class ProfilePanelUpdateRunnable implements Runnable
{
	private Reply device;

    final ProfilePanel panel;

    public ProfilePanelUpdateRunnable(final ProfilePanel panel, final Reply device)
    {
    	this.panel = panel;
    	this.device = device;
    }

    @Override
	public final void run()
    {
    	this.panel.handleReply(this.device);
    }
}
