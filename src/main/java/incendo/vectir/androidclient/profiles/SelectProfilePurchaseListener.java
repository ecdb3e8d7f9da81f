/*
 * Purchase button of the full-version dialog. It closes the dialog, then opens either the in-app
 * billing screen or a purchase web page, depending on the application's default mode.
 */
package incendo.vectir.androidclient.profiles;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import incendo.vectir.androidclient.IapActivity;
import incendo.vectir.androidclient.VectirApplication;

final class SelectProfilePurchaseListener implements View.OnClickListener
{
	final SelectProfileActivity activity;

	SelectProfilePurchaseListener(final SelectProfileActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		// The next pause is handled normally again before the dialog closes.
		this.activity.setIgnoreNextPause(false);

		this.activity.fullVersionDialog.dismiss();
   	    
   	    // modeNone leads to in-app billing, starting on page 1; any other default mode opens the
   	    // shop page in a browser through ACTION_VIEW.
   	    if (VectirApplication.getDefaultMode() == VectirApplication.modeNone)
   	    {
	    	Intent billingIntent = new Intent(this.activity, IapActivity.class);
			billingIntent.putExtra("startPage", 1);

			// 7 is the request code that comes back with the billing result.
			this.activity.startActivityForResult(billingIntent, 7);
   	    }
   	    else
   	    {
	        	Uri uri = Uri.parse("http://www.shop.example/purchase/mobile/");
	        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        	this.activity.startActivity(intent);
   	    }
	}
}
