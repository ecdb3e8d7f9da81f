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
		// Closes the full-version dialog, then reloads the profile list.
		this.activity.fullVersionDialog.dismiss();

		SelectProfileActivity.reloadProfiles(this.activity);
	}
}
