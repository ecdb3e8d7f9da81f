/*
 * On each click, empties the activity's search field when one exists and then calls goBack on the
 * activity.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;

final class ClearSearchClickListener implements View.OnClickListener
{
	final ProfileMenuActivity activity;

	ClearSearchClickListener(final ProfileMenuActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		// searchEdit may be null, and goBack still runs in that case.
		if (activity.searchEdit != null)
    	{
			activity.searchEdit.setText("");
    	}
    	activity.goBack();
	}
}
