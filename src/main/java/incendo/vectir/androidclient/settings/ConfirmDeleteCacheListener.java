/*
 * Runs when the user confirms cache deletion. It clears the profile cache and deletes the
 * vectir_servers and vectir_log files wherever SettingsStorage.fileExists reports them. Then it
 * redraws the cache summaries.
 */
package incendo.vectir.androidclient.settings;

import android.content.Context;
import android.content.DialogInterface;

import incendo.vectir.androidclient.profiles.ProfileCache;

final class ConfirmDeleteCacheListener implements DialogInterface.OnClickListener {

   final CacheSettingsActivity activity;

   ConfirmDeleteCacheListener(CacheSettingsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      ProfileCache cache = new ProfileCache(this.activity);
      cache.clearAll();
      Context context = this.activity;
      if (SettingsStorage.fileExists("vectir_servers", context)) {
         context.deleteFile("vectir_servers");
      }

      context = this.activity;
      if (SettingsStorage.fileExists("vectir_log", context)) {
         context.deleteFile("vectir_log");
      }

      // Re-reads the stored preferences, so the summaries show whatever values remain after
      // clearing.
      this.activity.showCacheUsage();
   }
}
