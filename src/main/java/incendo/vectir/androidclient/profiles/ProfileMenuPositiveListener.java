package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

/**
 * The confirm button passes on the row and top offset captured when the dialog was built.
 */
final class ProfileMenuPositiveListener implements DialogInterface.OnClickListener {
	final ProfileMenuActivity activity;
	final int row;
	final int top;
	
	ProfileMenuPositiveListener(ProfileMenuActivity activity, int row, int top) {
		this.activity = activity;
		this.row = row;
		this.top = top;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.applyMenuSelection(row, top);
	}
}
