/*
 * Dialog button handler that calls closeMenu on the profile menu activity, whichever button was
 * pressed.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class InitialisingMenuCancelListener implements DialogInterface.OnClickListener
{
	final ProfileMenuActivity activity;

	InitialisingMenuCancelListener(final ProfileMenuActivity activity)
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
