/*
 * Shows the main settings screen. On back, it refreshes the profile cache's timestamps when the
 * fullscreen-remotes preference changed while the screen was open. It removes one of two checkbox
 * preferences from the remotes category: the fullscreen option in footer mode, the navigation-bar
 * option otherwise. In footer mode it also shows the footer and a back button. fullscreenOnEntry
 * is set at the end of onCreate and read in onBackPressed.
 */
package incendo.vectir.androidclient.settings;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.profiles.ProfileCache;

public class SettingsActivity extends PreferenceActivity {
   /**
    * Value of pref_fullscreen_remotes when the screen was created, the baseline onBackPressed
    * compares against.
    */
   private boolean fullscreenOnEntry;

   private boolean isFullscreenRemotes() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
      // A missing preference counts as false.
      return prefs.getBoolean("pref_fullscreen_remotes", false);
   }

   @Override
   public void onBackPressed() {
      // Only a net change is acted on, so turning the option on and back off before leaving
      // compares equal and skips the update. The check runs only on the back path, before
      // super.onBackPressed finishes the activity.
      if(this.fullscreenOnEntry != isFullscreenRemotes()) {
         ProfileCache cache = new ProfileCache(this.getApplicationContext());
         cache.updateTimestamps();
      }

      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle bundle) {
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
         this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      }

      super.onCreate(bundle);
      this.setContentView(R.layout.activity_settings);
      this.addPreferencesFromResource(R.xml.preferences);
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
         this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.vectir_title_bar);
      }

      ((TextView)this.findViewById(R.id.txtViewActivityHdr)).setText(R.string.settings);
      if(VectirApplication.getDefaultMode() == VectirApplication.modeFooter) {
         CheckBoxPreference checkBoxPreference = (CheckBoxPreference)this.findPreference("pref_fullscreen_remotes");
         PreferenceCategory preferenceCategory = (PreferenceCategory)this.findPreference("remotes_category");
         // Removal only hides the entry; the stored value stays in the preferences and is still
         // read below.
         preferenceCategory.removePreference(checkBoxPreference);


         RelativeLayout footerLayout = (RelativeLayout)this.findViewById(R.id.menu_footer);
         if(footerLayout != null) {
            footerLayout.setVisibility(View.VISIBLE);
         }

         ImageButton imageButton = (ImageButton)this.findViewById(R.id.btn_bb_back);
         if(imageButton != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new BackClickListener(this));
         }
      } else {
         CheckBoxPreference checkBoxPreference = (CheckBoxPreference)this.findPreference("pref_bb_navbar");
         PreferenceCategory preferenceCategory = (PreferenceCategory)this.findPreference("remotes_category");
         preferenceCategory.removePreference(checkBoxPreference);
      }

      // Recorded on every creation, including a recreation after a configuration change, so the
      // baseline is the stored value at that moment.
      this.fullscreenOnEntry = this.isFullscreenRemotes();
   }
}
