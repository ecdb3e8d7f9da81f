/*
 * Runnable that asks the network client for the menu at the given name path of the activity's
 * profile, passing the recursive flag through unchanged.
 */
package incendo.vectir.androidclient.profiles;

final class ProfileCommandRunnable implements Runnable
{
	final ProfileMenuActivity activity;

	final String[] names;

	final boolean recursive;

	ProfileCommandRunnable(final ProfileMenuActivity activity, final String[] names, final boolean recursive)
	{
		super();
		this.activity = activity;
		this.names = names;
		this.recursive = recursive;
	}

	@Override
	public final void run()
	{
		this.activity.networkClient.requestMenu(this.activity.profileName, this.names, this.recursive);
	}
}
