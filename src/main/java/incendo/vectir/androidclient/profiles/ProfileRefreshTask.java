/*
 * Resets the activity's menu state, sets the menu path to just the top menu's name, and requests
 * that menu non-recursively from the network client.
 */
package incendo.vectir.androidclient.profiles;

final class ProfileRefreshTask implements Runnable
{
	final ProfileMenuActivity activity;

	ProfileRefreshTask(final ProfileMenuActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.resetMenuState();

		this.activity.menuPath = new String[1];
        this.activity.menuPath[0] = this.activity.menu.getName();

        this.activity.networkClient.requestMenu(this.activity.profileName, this.activity.menuPath, false);
	}
}
