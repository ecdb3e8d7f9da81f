package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class ProfilePanelAppNotInstalledListener implements DialogInterface.OnClickListener
{
	final ProfilePanel panel;

	ProfilePanelAppNotInstalledListener(final ProfilePanel panel)
	{
		super();

		this.panel = panel;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Timers stop even when no listener is attached to close the profile.
		this.panel.stopTimers();

		if (this.panel.listener != null)
		{
			this.panel.listener.closeProfile();
		}
	}
}
