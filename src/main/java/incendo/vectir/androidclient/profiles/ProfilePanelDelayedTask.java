/*
 * Background task that waits 1.5 seconds and then asks the panel's connection for profile details,
 * using the app's current landscape flag, width and height. The pre- and post-execute steps do
 * nothing.
 */
package incendo.vectir.androidclient.profiles;

import android.os.AsyncTask;

final class ProfilePanelDelayedTask extends AsyncTask
{
	final ProfilePanel panel;

	ProfilePanelDelayedTask(final ProfilePanel panel)
	{
		super();

		this.panel = panel;
	}

	private String sendDelayedUpdate()
	{
		try
		{
			// An interrupted or failed sleep is ignored, and the details request is still sent.
			Thread.sleep(1500);
		}
		catch (Exception ex)
		{
			// Do nothing
		}

		this.panel.connection.requestDetails(this.panel.profileName, this.panel.app.getProfileSettings().landscape,
				this.panel.app.getProfileSettings().width, this.panel.app.getProfileSettings().height);

		return "";
	}

	@Override
	protected final Object doInBackground(final Object... params)
	{
		return sendDelayedUpdate();
	}

	@Override
    protected final void onPostExecute(final Object result)
    {
		// Do nothing
    }

	@Override
	protected final void onPreExecute()
	{
		// Do nothing
	}
}
