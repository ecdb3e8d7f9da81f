/*
 * Shows the cache settings screen. It loads the cache preferences and shows the stored cache size
 * and cached profile count as summaries. It wires the delete-cache entry to a confirmation dialog.
 * In footer mode it also reveals the footer and its back button. showCacheUsage is package-visible
 * so ConfirmDeleteCacheListener can refresh the summaries after a deletion.
 */
package incendo.vectir.androidclient.settings;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;

public class CacheSettingsActivity extends PreferenceActivity {
   final void showCacheUsage() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
      Preference usagePreference = this.findPreference("pref_cache_usage");
      // The stored value is a byte count, divided twice by 1024 to give megabytes. For example,
      // 1572864 becomes 1.5 and shows as 1.5MB, and a missing value shows as 0.0MB.
      Object[] formatArgs = new Object[]{Double.valueOf(preferences.getLong("pref_cache_usage", 0L) / 1024.0f / 1024.0f)};
      // String.format uses the default locale, so the decimal separator may be a comma.
      usagePreference.setSummary(String.format("%.1fMB", formatArgs));
      this.findPreference("pref_cached_profiles").setSummary(String.valueOf(preferences.getInt("pref_cached_profiles", 0)));
   }

   @Override
   public void onCreate(Bundle bundle) {
      // A custom title must be requested before any content is set, so this runs ahead of
      // super.onCreate and setContentView. The title layout itself is applied only after them,
      // below.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
         this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      }

      super.onCreate(bundle);
      this.setContentView(R.layout.activity_settings);
      this.addPreferencesFromResource(R.xml.cache_preferences);
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
         this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.vectir_title_bar);
      }

      ((TextView)this.findViewById(R.id.txtViewActivityHdr)).setText(R.string.pref_cache_settings);
      if(VectirApplication.getDefaultMode() == VectirApplication.modeFooter) {
         RelativeLayout footerLayout = (RelativeLayout)this.findViewById(R.id.menu_footer);
         if(footerLayout != null) {
            // Null checks let layouts without a footer or back button work.
            footerLayout.setVisibility(View.VISIBLE);
         }

         ImageButton imageButton = (ImageButton)this.findViewById(R.id.btn_bb_back);
         if(imageButton != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new CacheBackClickListener(this));
         }
      }

      // Runs only after addPreferencesFromResource, since the summaries are set on preferences
      // that resource creates.
      this.showCacheUsage();
      this.findPreference("pref_delete_cache").setOnPreferenceClickListener(new DeleteCachePreferenceListener(this));
   }
}
