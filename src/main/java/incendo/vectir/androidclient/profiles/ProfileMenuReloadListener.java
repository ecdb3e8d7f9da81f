package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes the menu, whichever button was pressed.
 */
final class ProfileMenuReloadListener implements DialogInterface.OnClickListener
{
	final ProfileMenuActivity activity;

	ProfileMenuReloadListener(final ProfileMenuActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		activity.closeMenu();
	}
}
