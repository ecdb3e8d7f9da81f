/*
 * Service connection that wraps the bound service's binder in a Messenger stored on the activity.
 */
package incendo.vectir.androidclient.profiles;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class ProfileServiceConnection implements ServiceConnection 
{
	final ProfileActivity activity;

	ProfileServiceConnection(ProfileActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		activity.mediaMessenger = new Messenger(binder);
		// After a media restart the panel re-syncs its buttons and text once; clearing the flag
		// keeps later reconnects from repeating it.
		if (activity.mediaRestarting) 
		{
			activity.profilePanel.syncMediaButtons();
			activity.profilePanel.pushMediaText();
			activity.mediaRestarting = false;
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
	}
}
