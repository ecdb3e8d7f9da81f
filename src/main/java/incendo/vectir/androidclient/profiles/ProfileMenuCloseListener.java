/*
 * Dialog button handler that calls goBack on the profile menu activity, whichever button was
 * pressed.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class ProfileMenuCloseListener implements DialogInterface.OnClickListener
{
	final ProfileMenuActivity activity;

	ProfileMenuCloseListener(final ProfileMenuActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		activity.goBack();
	}
}
