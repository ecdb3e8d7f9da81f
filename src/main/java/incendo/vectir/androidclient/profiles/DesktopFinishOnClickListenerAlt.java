package incendo.vectir.androidclient.profiles;

import android.content.DialogInterface;

final class DesktopFinishOnClickListenerAlt implements android.content.DialogInterface.OnClickListener {
    
	final DesktopProfileActivity activity;

	DesktopFinishOnClickListenerAlt(DesktopProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        // Same as DesktopFinishOnClickListener: any button finishes the activity.
        activity.finish();
	}
	
}
