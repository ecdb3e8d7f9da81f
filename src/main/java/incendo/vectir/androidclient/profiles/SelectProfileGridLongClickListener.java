/*
 * Long-press handler for the profile grid that shows the action popup for the pressed item and its
 * view, and reports the press as consumed. Below Honeycomb it does nothing and returns false.
 */
package incendo.vectir.androidclient.profiles;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

final class SelectProfileGridLongClickListener implements AdapterView.OnItemLongClickListener {
    final SelectProfileActivity activity;

    SelectProfileGridLongClickListener(SelectProfileActivity activity) {
        this.activity = activity;
    }
	@Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isConsumed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.showActionPopup(position, view);
            isConsumed = true;
        }
      return isConsumed;
    }
}
