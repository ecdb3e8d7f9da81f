package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

/**
 * On confirm: clears the confirming state, closes the dialog, stops timers, deactivates the
 * network service while marking the app connected, then hides the menu.
 */
final class ProfilePanelConfirmListener implements DialogInterface.OnClickListener
{
	final ProfilePanel panel;

	final ProfileControlsListener dialogCallback;

	ProfilePanelConfirmListener(final ProfilePanel panel, final ProfileControlsListener dialogCallback)
	{
		super();

		this.panel = panel;
		this.dialogCallback = dialogCallback;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		this.panel.confirming = false;

		dialog.dismiss();

		this.panel.stopTimers();

		this.panel.app.getNetworkService().close(false);

		this.panel.app.setConnected(true);

		this.dialogCallback.hideMenu();
	}
}
