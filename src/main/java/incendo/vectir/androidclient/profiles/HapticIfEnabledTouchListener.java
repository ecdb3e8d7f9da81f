/*
 * Gives a virtual-key haptic buzz on finger-down only while the profile menu activity's
 * hapticEnabled flag is true, and never consumes the touch.
 */
package incendo.vectir.androidclient.profiles;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

final class HapticIfEnabledTouchListener implements View.OnTouchListener
{
	final ProfileMenuActivity activity;

	HapticIfEnabledTouchListener(final ProfileMenuActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event)
	{
		// Stays false, so normal click handling still follows the buzz.
		boolean result = false;
		switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        	{
        		// The flag is read on every press, so a change takes effect at once;
        		// FLAG_IGNORE_VIEW_SETTING makes this flag, not the view's setting, the only
        		// switch.
        		if (activity.hapticEnabled)
	            {
        			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
	            }
        		break;
        	}
        default:
        	{
        		// Do nothing
        	}
        }

		return result;
	}
}
