/*
 * Runnable that makes the function keyboard grid visible and gives it focus; as a Runnable it can
 * be posted to run later.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;

final class ShowViewRunnable implements Runnable 
{
	final ProfileActivity activity;

	ShowViewRunnable(ProfileActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.functionKeyboardGrid.setVisibility(View.VISIBLE);
		activity.functionKeyboardGrid.requestFocus();
	}
}
