package incendo.vectir.androidclient.profiles;

import android.view.View;
import android.widget.AdapterView;

final class ProfileMenuItemClickListener implements AdapterView.OnItemClickListener {
	final ProfileMenuActivity activity;
	
	ProfileMenuItemClickListener(ProfileMenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int row, long id) {
		// Clicks are ignored while the menu is locked.
		if (!activity.isPopupMenuShowing() ) {
			// The row view's top pixel offset is passed along with the row.
			final int top = view.getTop();
			activity.handleItemClick(row, top, false);
		}
	}
}
