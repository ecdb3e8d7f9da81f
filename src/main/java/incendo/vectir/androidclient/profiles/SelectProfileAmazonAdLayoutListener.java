/*
 * On global layout, gives the profile list and grid views a bottom margin equal to the ad view's
 * height, so that space is reserved at their bottom. The work runs once, because adsInitialized is
 * checked first and set afterwards. Left, top and right margins are set to 0.
 */
package incendo.vectir.androidclient.profiles;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ListView;

import incendo.vectir.androidclient.R;

final class SelectProfileAmazonAdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SelectProfileActivity activity;

    SelectProfileAmazonAdLayoutListener(SelectProfileActivity activity) {
        this.activity = activity;
    }
	@Override
    public final void onGlobalLayout() {
        if (!activity.adsInitialized) {
            ListView listView = (ListView) activity.findViewById(R.id.list_view_profiles);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            // The ad height is read at layout time. If it is still 0 here, the margin stays 0, and
            // the flag still blocks any later retry.
            mlp.setMargins(0, 0, 0, activity.amazonAdView.getHeight());
            GridView gridView = (GridView) activity.findViewById(R.id.grid_view_profiles);
            mlp = (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
            mlp.setMargins(0, 0, 0, activity.amazonAdView.getHeight());

            activity.adsInitialized = true;
        }
    }
}
