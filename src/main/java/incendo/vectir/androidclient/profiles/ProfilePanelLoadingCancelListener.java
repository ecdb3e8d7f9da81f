package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

/**
 * On cancel: clears the confirming state, closes the dialog, stops timers, deactivates the
 * network service while marking the app connected, then closes the profile.
 */
final class ProfilePanelLoadingCancelListener implements DialogInterface.OnClickListener
{
	final ProfilePanel panel;

	final ProfileControlsListener listener;

	ProfilePanelLoadingCancelListener(final ProfilePanel panel, final ProfileControlsListener listener)
	{
		super();

		this.panel = panel;
		this.listener = listener;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		this.panel.confirming = false;

		dialog.dismiss();

		this.panel.stopTimers();

		this.panel.app.getNetworkService().close(false);

		this.panel.app.setExiting(true);

		this.listener.closeProfile();
	}
}
