/*
 * Posted as a Runnable to show the desktop activity's function-key grid and then focus it; the
 * order matters because a view that is not visible cannot take focus.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;

final class DesktopProfileFocusRunnable implements Runnable
{
	final DesktopProfileActivity activity;

	DesktopProfileFocusRunnable(final DesktopProfileActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.functionKeyGrid.setVisibility(View.VISIBLE);
		this.activity.functionKeyGrid.requestFocus();
	}
}
