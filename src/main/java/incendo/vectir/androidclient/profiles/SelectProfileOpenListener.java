package incendo.vectir.androidclient.profiles;

import android.view.View;

final class SelectProfileOpenListener implements View.OnClickListener
{
	final SelectProfileActivity activity;

	SelectProfileOpenListener(final SelectProfileActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		this.activity.fullVersionDialog.dismiss();

		// Only FOLDER opens the profile activity. Any other position, including FILE, opens the
		// desktop profile.
		if (this.activity.currentProfile.position == ProfileKind.FOLDER)
		{
			SelectProfileActivity.openProfileActivity(this.activity, this.activity.currentProfile);
		}
		else
		{
			SelectProfileActivity.openDesktopProfile(this.activity, this.activity.currentProfile);
		}
	}
}
