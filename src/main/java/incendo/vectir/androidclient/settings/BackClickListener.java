/*
 * Click handler that sends every click on its view to the settings activity's onBackPressed.
 */
package incendo.vectir.androidclient.settings;

import android.view.View;

final class BackClickListener implements View.OnClickListener{

	 SettingsActivity host;
	 
	 BackClickListener(SettingsActivity activity){
		 
		 this.host = activity;
	 }
	 
	 @Override
	 public final void onClick(View v){
		
		 
		 this.host.onBackPressed();
		 
	 }
	 
}
