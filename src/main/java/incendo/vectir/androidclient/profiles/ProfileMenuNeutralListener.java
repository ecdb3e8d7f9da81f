package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

/**
 * The neutral button only closes the dialog.
 */
final class ProfileMenuNeutralListener implements DialogInterface.OnClickListener {
	final ProfileMenuActivity activity;
	
	ProfileMenuNeutralListener(ProfileMenuActivity activity) {
		this.activity = activity;
	}

	/* do nothing */
	@Override
	public final void onClick(DialogInterface dialog, int which) { return; }
}
