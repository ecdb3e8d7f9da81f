/*
 * Dialog button handler that finishes the desktop activity, whichever button is pressed.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class DesktopServerDeletedListener implements android.content.DialogInterface.OnClickListener {
    
	final DesktopProfileActivity activity;

	DesktopServerDeletedListener(DesktopProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
	}
	
}
