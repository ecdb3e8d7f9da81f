package incendo.vectir.androidclient.profiles;

import android.view.View;

final class SelectProfileRefreshListener implements View.OnClickListener
{
	final SelectProfileActivity activity;

	SelectProfileRefreshListener(final SelectProfileActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		// Closes the full-version dialog, then opens the free upgrade screen.
		this.activity.fullVersionDialog.dismiss();

		this.activity.openFreeUpgrade();
	}
}
