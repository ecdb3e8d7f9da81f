/*
 * Global layout callback that runs its work once, on a pass where adsInitialized is false. It
 * gives both the profile list and the profile grid a bottom margin equal to the ad banner's
 * height, then sets the flag so later passes do nothing.
 */
package incendo.vectir.androidclient.profiles;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ListView;

import incendo.vectir.androidclient.R;

final class SelectProfileAdBannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final SelectProfileActivity activity;

	SelectProfileAdBannerLayoutListener(final SelectProfileActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onGlobalLayout()
    {
    	if (!this.activity.adsInitialized)
    	{
    		// Leave room below the lists for the ad banner
    		final ListView menuList = (ListView)this.activity.findViewById(R.id.list_view_profiles);
    		((ViewGroup.MarginLayoutParams)menuList.getLayoutParams()).setMargins(0, 0, 0, this.activity.adBanner.getHeight());
    		// Both views get the margin, since either may be the one showing; each needs
    		// MarginLayoutParams, or the cast throws.
    		final GridView gridList = (GridView)this.activity.findViewById(R.id.grid_view_profiles);
    		((ViewGroup.MarginLayoutParams)gridList.getLayoutParams()).setMargins(0, 0, 0, this.activity.adBanner.getHeight());

    		// Set after the first pass, so a later change in the banner's height does not update
    		// the margins.
    		this.activity.adsInitialized = true;
    	}
    }
}
