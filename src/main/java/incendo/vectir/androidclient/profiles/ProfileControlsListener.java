package incendo.vectir.androidclient.profiles;

import incendo.vectir.androidclient.profiles.controls.ProfileMenu;

/**
 * Callbacks through which profile controls drive the hosting screen. setOption reports a boolean
 * result.
 */
public interface ProfileControlsListener {

	void showDesktop();
	void resetView();
	void showMenu(ProfileMenu menu);
	void closeMenu();
	void hideMenu();
	void refresh();
	void setTitle2(String title);
	void setSubtitle(String title);
	void setMenuVisible(boolean isVisible);
	void setEnabled(boolean isEnabled);
	void setHighlights(int[] entries, boolean highlight);
	boolean setOption(String name, boolean value);
}
