package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class ProfilePanelDismissListener implements DialogInterface.OnClickListener
{
	final ProfilePanel panel;

	ProfilePanelDismissListener(final ProfilePanel panel)
	{
		super();

		this.panel = panel;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Timers stop even when no listener is attached to hide the menu.
		this.panel.stopTimers();

		if (this.panel.listener != null)
		{
			this.panel.listener.closeProfile();
		}
	}
}
