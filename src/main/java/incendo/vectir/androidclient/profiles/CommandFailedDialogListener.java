/*
 * Handles the OK button of the alert ProfileFileOperationTask shows when a command fails; the
 * click itself does nothing beyond closing the alert.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class CommandFailedDialogListener implements DialogInterface.OnClickListener
{
	final ProfileFileOperationTask task;

	CommandFailedDialogListener(final ProfileFileOperationTask task)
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
