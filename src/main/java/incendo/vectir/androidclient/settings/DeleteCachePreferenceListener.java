/*
 * Guards the delete-cache preference with a confirmation dialog. Nothing is deleted until OK runs
 * ConfirmDeleteCacheListener, and cancel has a null listener, so it only closes the dialog.
 */
package incendo.vectir.androidclient.settings;

import android.app.AlertDialog;
import android.preference.Preference;

import incendo.vectir.androidclient.R;

final class DeleteCachePreferenceListener implements Preference.OnPreferenceClickListener {
   DeleteCachePreferenceListener(CacheSettingsActivity activity) {
      this.activity = activity;
   }
   
   final CacheSettingsActivity activity;

   @Override
   public final boolean onPreferenceClick(Preference preference) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         builder.setTitle(R.string.confirm).setMessage(R.string.delete_cache_confirm).setPositiveButton(R.string.ok, new ConfirmDeleteCacheListener(this.activity)).setNegativeButton(R.string.cancel, null).show();
         // Returning true marks the preference click as handled.
         return true;
   }
}
