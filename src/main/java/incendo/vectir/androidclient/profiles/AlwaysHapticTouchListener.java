/*
 * Gives a virtual-key haptic buzz on every finger-down on the view it is attached to, even when
 * the view's own haptic setting is off, and never consumes the touch.
 */
package incendo.vectir.androidclient.profiles;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

final class AlwaysHapticTouchListener implements View.OnTouchListener
{
	final ProfileMenuActivity activity;

	AlwaysHapticTouchListener(final ProfileMenuActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event)
	{
		// Stays false, so after the buzz the event still reaches the view's click and other
		// handlers.
		boolean result = false;
		switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        	{
        		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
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
