package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

/**
 * Every click builds and starts a new task with the four captured values, so two clicks start two
 * tasks.
 */
final class ProfileMenuRunTaskListener implements DialogInterface.OnClickListener {
	final int firstValue, secondValue, thirdValue, fourthValue;
	final ProfileMenuActivity activity;
	
	ProfileMenuRunTaskListener(ProfileMenuActivity activity, int firstValue, int secondValue, int thirdValue, int fourthValue) {
		this.activity = activity;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
		this.fourthValue = fourthValue;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new ProfileFileOperationTask(activity, this.firstValue, this.secondValue, this.thirdValue, this.fourthValue).execute(new Void[0]);
	}
}
