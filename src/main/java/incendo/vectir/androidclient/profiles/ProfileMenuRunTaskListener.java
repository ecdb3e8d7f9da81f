/*
 * Dialog click handler that builds a new ProfileFileOperationTask from the indices and operation
 * code captured at construction. On each click it executes that task with an empty Void array,
 * whichever button was pressed.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class ProfileMenuRunTaskListener implements DialogInterface.OnClickListener {
	final int menuItemIndex, contextMenuIndex, actionIndex, operation;
	final ProfileMenuActivity activity;
	
	ProfileMenuRunTaskListener(ProfileMenuActivity activity, int menuItemIndex, int contextMenuIndex, int actionIndex, int operation) {
		this.activity = activity;
		this.menuItemIndex = menuItemIndex;
		this.contextMenuIndex = contextMenuIndex;
		this.actionIndex = actionIndex;
		this.operation = operation;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new ProfileFileOperationTask(activity, this.menuItemIndex, this.contextMenuIndex, this.actionIndex, this.operation).execute(new Void[0]);
	}
}
