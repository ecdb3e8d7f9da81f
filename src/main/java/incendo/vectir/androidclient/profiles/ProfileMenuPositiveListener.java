package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

/**
 * The confirm button passes on the row and column captured when the dialog was built.
 */
final class ProfileMenuPositiveListener implements DialogInterface.OnClickListener {
	final ProfileMenuActivity activity;
	final int row;
	final int column;
	
	ProfileMenuPositiveListener(ProfileMenuActivity activity, int row, int column) {
		this.activity = activity;
		this.row = row;
		this.column = column;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.applyMenuSelection(row, column);
	}
}
