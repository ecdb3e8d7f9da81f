/*
 * Starts a search with the text of the EditText this listener is attached to when Enter is
 * pressed, and consumes that key.
 */
package incendo.vectir.androidclient.profiles;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

final class SearchKeyListener implements View.OnKeyListener
{
	final ProfileMenuActivity activity;

	SearchKeyListener(final ProfileMenuActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final boolean onKey(final View v, final int keyCode, final KeyEvent event)
	{
		boolean result = false;
		// Only the down event counts, so one Enter press searches once rather than on both down
		// and up; other keys return false and pass through.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
        {
        	// The view must be an EditText, or the cast throws.
        	activity.startSearch(((EditText)v).getText().toString());

            result = true;
        }
		return result;
	}
}
