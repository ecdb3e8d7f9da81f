/*
 * Dialog click handler that takes no action on any button it is attached to.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class ProfileMenuItemCancelListener implements DialogInterface.OnClickListener {
	final ProfileMenuActivity activity;
	
	ProfileMenuItemCancelListener(ProfileMenuActivity activity) {
		this.activity = activity;
	}

	/* do nothing */
	@Override
	public final void onClick(DialogInterface dialog, int which) { return; }
}
