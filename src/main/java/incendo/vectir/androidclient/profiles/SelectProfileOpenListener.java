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

		// FOLDER opens the desktop profile. Any other position, including FILE, opens the
		// profile activity.
		if (this.activity.currentProfile.position == ProfileKind.FOLDER)
		{
			this.activity.openDesktopProfile(this.activity.currentProfile);
		}
		else
		{
			this.activity.openProfileActivity(this.activity.currentProfile);
		}
	}
}
