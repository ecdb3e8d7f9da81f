/*
 * Tap handler for the profile list. It looks up the tapped position in the activity's profiles
 * list and opens that profile, also passing the position.
 */
package incendo.vectir.androidclient.profiles;

import android.view.View;
import android.widget.AdapterView;

final class SelectProfileListClickListener implements AdapterView.OnItemClickListener {
    final SelectProfileActivity activity;

    SelectProfileListClickListener(SelectProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.openProfile(activity.profiles.get(position), position);
    }
}
