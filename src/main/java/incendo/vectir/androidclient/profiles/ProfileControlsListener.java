package incendo.vectir.androidclient.profiles;

import incendo.vectir.androidclient.profiles.controls.ProfileMenu;

/**
 * Callbacks through which profile controls drive the hosting screen. openProfile reports
 * whether the profile was found.
 */
public interface ProfileControlsListener {

	void setMediaPlaying();
	void setMediaPaused();
	void showMenu(ProfileMenu menu);
	void closeKeyboard();
	void closeProfile();
	void openKeyboard();
	void setMediaTitle(String title);
	void setMediaArtist(String artist);
	void setMenuVisible(boolean isVisible);
	void setLandscape(boolean landscape);
	void setMediaButtons(int[] commandTypes, boolean playPauseToggle);
	boolean openProfile(String profile, boolean keepCurrent);
}
