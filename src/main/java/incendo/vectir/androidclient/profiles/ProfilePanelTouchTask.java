package incendo.vectir.androidclient.profiles;

import android.os.AsyncTask;

final class ProfilePanelTouchTask extends AsyncTask
{
	final ProfilePanel panel;

	ProfilePanelTouchTask(final ProfilePanel panel)
	{
		super();

		this.panel = panel;
	}

	@Override
	protected final Object doInBackground(final Object... params)
	{
		// params must be four Integers: action, moveX, moveY, then fastMouse, where only 1 means
		// true.
		final Integer[] data = (Integer[])params;

		final int action = data[0];
		final int moveX = data[1];
		final int moveY = data[2];
		final Boolean fastMouse = data[3].intValue() == 1;

		this.panel.connection.sendMouse(this.panel.profileName, action, moveX, moveY, fastMouse);

		return null;
	}
}
