/*
 * Dialog click listener that ends the desktop profile screen by calling finish on the activity it
 * was built with.
 */
package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class DesktopRemoteUnavailableListener implements android.content.DialogInterface.OnClickListener {
    
	/**
	 * Set once in the constructor, this is the activity finished on click.
	 */
	final DesktopProfileActivity activity;

	DesktopRemoteUnavailableListener(DesktopProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        // Same as DesktopServerDeletedListener: any button finishes the activity.
        activity.finish();
	}
	
}
