/*
 * Dialog click handler that forwards a menu item and three indices, all captured at construction,
 * to the activity's executeMenuItem. The button index passed to onClick is ignored, so every
 * button it serves runs the same action.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

import incendo.vectir.androidclient.profiles.controls.ProfileMenuItem;

final class ProfileMenuItemActionListener implements DialogInterface.OnClickListener {
	final ProfileMenuActivity activity;
	final int actionIndex, contextMenuIndex, menuItemIndex;
	final ProfileMenuItem item;
	
	ProfileMenuItemActionListener(ProfileMenuActivity activity, ProfileMenuItem item, int actionIndex, int contextMenuIndex, int menuItemIndex) {
		this.activity = activity;
		this.item = item;
		this.actionIndex = actionIndex;
		this.contextMenuIndex = contextMenuIndex;
		this.menuItemIndex = menuItemIndex;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.executeMenuItem(item, actionIndex, contextMenuIndex, menuItemIndex);
	}
}
