/*
 * Shows the desktop preferences on the shared settings layout and sets the header text. In footer
 * mode it reveals the footer and a back button wired to DesktopBackClickListener. Before Honeycomb
 * it uses a custom title bar instead of the default one.
 */
package incendo.vectir.androidclient.settings;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;

public class DesktopSettingsActivity extends PreferenceActivity {
   @Override
   public void onCreate(Bundle bundle) {
      // A custom title has to be requested before any content exists, so this comes before
      // super.onCreate and setContentView. The title layout is set only after them.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
         this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      }

      super.onCreate(bundle);
      this.setContentView(R.layout.activity_settings);
      this.addPreferencesFromResource(R.xml.desktop_preferences);
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
         this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.vectir_title_bar);
      }

      ((TextView)this.findViewById(R.id.txtViewActivityHdr)).setText(R.string.pref_desktop_settings);
      if(VectirApplication.getDefaultMode() == VectirApplication.modeFooter) {
         RelativeLayout footerLayout = (RelativeLayout)this.findViewById(R.id.menu_footer);
         // Either view may be absent from the layout, so each is touched only when found.
         if(footerLayout != null) {
            footerLayout.setVisibility(View.VISIBLE);
         }

         ImageButton imageButton = (ImageButton)this.findViewById(R.id.btn_bb_back);
         if(imageButton != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new DesktopBackClickListener(this));
         }
      }

   }
}
