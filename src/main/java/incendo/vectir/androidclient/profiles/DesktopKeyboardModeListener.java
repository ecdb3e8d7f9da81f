/*
 * Reacts to a mode change by first reapplying the activity's current menu visibility, then acting
 * on the mode number. Modes 0, 1, 2, 4, 5 and 6 release all keys, show the keyboard, hide the soft
 * keyboard, hide the function key grid, or set the ArrowFunction key state to 0 or 1; other modes
 * only get the menu refresh.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;

import incendo.vectir.ui.ModeListener;
import incendo.vectir.ui.VirtualKey;

final class DesktopKeyboardModeListener implements ModeListener {
	final DesktopProfileActivity activity;
	
	DesktopKeyboardModeListener(DesktopProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onModeChanged(int mode) {
		// Runs for every mode, including unhandled ones such as 3.
		activity.setMenuVisible(activity.menuVisible);
		switch (mode) {
		case 0: {
			// The adapter may be null; then modes 0, 5 and 6 do nothing beyond the menu refresh.
			if (activity.keyboardAdapter != null) {
				activity.keyboardAdapter.releaseAllKeys();
			}
			break;
		}
		case 1: {
			activity.showKeyboard(true);
			break;
		}
		case 2: {
			activity.hideSoftKeyboardWithFollowUp();
			break;
		}
		case 4: {
			activity.functionKeyGrid.setVisibility(View.GONE);
			break;
		}
		case 5: {
			if (activity.keyboardAdapter != null) {
				activity.keyboardAdapter.setKeyState(VirtualKey.ArrowFunction, 0);
			}
			break;
		}
		case 6: {
			if (activity.keyboardAdapter != null) {
				activity.keyboardAdapter.setKeyState(VirtualKey.ArrowFunction, 1);
			}
			break;
		}
		default:
			break;
		}
	}
}
