/*
 * Opens the vendor's mobile purchase page from the server registration screen.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RegisterPurchaseListener implements View.OnClickListener {
	final RegisterServerActivity activity;
	
	RegisterPurchaseListener(RegisterServerActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		Uri uri = Uri.parse("http://www.app-vendor.example/purchase/mobile/");
		// ACTION_VIEW leaves the choice of browser to the system.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
