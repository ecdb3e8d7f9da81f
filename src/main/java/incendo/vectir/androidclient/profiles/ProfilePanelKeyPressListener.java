package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

import incendo.vectir.androidclient.profiles.controls.ButtonControl;

/**
 * Sends one press and release of key.
 */
final class ProfilePanelKeyPressListener implements DialogInterface.OnClickListener
{
	final ProfilePanel panel;

	final ButtonControl item;

	final String key;

	ProfilePanelKeyPressListener(final ProfilePanel panel, final ButtonControl item, final String key)
	{
		super();
		this.panel = panel;
		this.item = item;
		this.key = key;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// When bit value 2 of getFlags() is set, polling stops before the keystroke and the
		// profile is left after it.
		if ((this.item.getFlags() & 2) != 0)
		{
			this.panel.cancelPoll();
		}

		this.panel.connection.sendButton(this.key, this.item.getCommandId(), true);

		try
		{
			// The 150 ms hold between down and up blocks the thread running this click.
			Thread.sleep(150);
		}
		catch (Exception ex)
		{
			// Do nothing
		}

		this.panel.connection.sendButton(this.key, this.item.getCommandId(), false);

		if ((this.item.getFlags() & 2) != 0)
		{
			this.panel.leaveProfile();
		}
	}
}
