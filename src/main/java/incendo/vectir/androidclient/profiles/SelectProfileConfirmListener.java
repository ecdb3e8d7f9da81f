/*
 * Dialog button handler that calls exitApp on the profile selection activity, whichever button was
 * pressed.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class SelectProfileConfirmListener implements DialogInterface.OnClickListener
{
	final SelectProfileActivity activity;

	SelectProfileConfirmListener(final SelectProfileActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		this.activity.exitApp();
	}
}
