/*
 * Handles the OK button of the alert ProfileFileOperationTask shows when a delete fails; the click
 * does nothing beyond closing the alert.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class DeleteFailedDialogListener implements DialogInterface.OnClickListener
{
	final ProfileFileOperationTask task;

	DeleteFailedDialogListener(final ProfileFileOperationTask task)
	{
		super();

		this.task = task;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Do nothing
	}
}
