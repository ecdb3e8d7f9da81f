/*
 * Connects a popup menu's MenuListener events to the profile menu. Dismissing closes the
 * PopupWindow, and an item click passes its action, context-menu and item indices unchanged to
 * confirmMenuAction.
 */
package incendo.vectir.androidclient.profiles;

import android.widget.PopupWindow;

import incendo.vectir.ui.MenuListener;

final class PopupMenuCallback implements MenuListener
{
	final PopupWindow popupWindow;

	final ProfileMenuActivity activity;

	PopupMenuCallback(final ProfileMenuActivity activity, final PopupWindow popupWindow)
	{
		super();

		this.activity = activity;
		this.popupWindow = popupWindow;
	}

	@Override
	public final void onDismiss()
	{
		this.popupWindow.dismiss();
	}

	@Override
	public final void onItemClick(final int actionIndex, final int contextMenuIndex, final int menuItemIndex)
	{
		this.activity.confirmMenuAction(actionIndex, contextMenuIndex, menuItemIndex);
	}
}
