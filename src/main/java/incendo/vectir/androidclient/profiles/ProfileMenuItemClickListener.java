package incendo.vectir.androidclient.profiles;

import android.view.View;
import android.widget.AdapterView;

final class ProfileMenuItemClickListener implements AdapterView.OnItemClickListener {
	final ProfileMenuActivity activity;
	
	ProfileMenuItemClickListener(ProfileMenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int row, long column) {
		// Clicks are ignored while the menu is locked.
		if (!activity.isPopupMenuShowing() ) {
			// The view's top pixel offset is passed as the column, not the column argument.
			final int col = view.getTop();
			activity.handleItemClick(row, col, false);
		}
	}
}
