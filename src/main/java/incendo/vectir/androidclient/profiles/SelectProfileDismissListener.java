/*
 * View click handler that dismisses the dialog given at construction; the click touches only that
 * dialog, not the activity.
 */
package incendo.vectir.androidclient.profiles;

import android.app.Dialog;
import android.view.View;

final class SelectProfileDismissListener implements View.OnClickListener
{
	final Dialog dialog;

	final SelectProfileActivity activity;

	SelectProfileDismissListener(final SelectProfileActivity activity, final Dialog dialog)
	{
		super();

		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v)
	{
		this.dialog.dismiss();
	}
}
