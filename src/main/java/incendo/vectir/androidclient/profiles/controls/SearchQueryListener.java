/*
 * Search box listener: text changes are reported as handled, and a submit marks the activity to
 * ignore its next pause while returning false so SearchView's default submit action still runs.
 */
package incendo.vectir.androidclient.profiles.controls;

import android.widget.SearchView;

import incendo.vectir.androidclient.VectirPowerActivity;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
	private VectirPowerActivity activity;

	public SearchQueryListener(VectirPowerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		return true;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		activity.setIgnoreNextPause(true);
		return false;
	}
}
