/*
 * Dialog button handler for the profile selection screen whose click does nothing, so the dialog
 * simply closes.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class SelectProfileCancelListener implements DialogInterface.OnClickListener
{
	final SelectProfileActivity activity;

	SelectProfileCancelListener(final SelectProfileActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Do nothing
	}
}
