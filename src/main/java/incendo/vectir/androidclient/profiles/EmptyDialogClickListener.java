/*
 * Dialog button handler for the profile menu activity whose click does nothing, so the dialog
 * simply closes.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener
{
	final ProfileMenuActivity activity;

	EmptyDialogClickListener(final ProfileMenuActivity activity)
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
