/*
 * Shows the free upgrade screen with underlined social and giveaway email texts whose clicks go to
 * their own listener classes. The connection callbacks required by VectirPowerActivity do nothing
 * here.
 */
package incendo.vectir.androidclient;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

public class FreeUpgradeActivity extends VectirPowerActivity
{
	/* VectirPowerActivity implementation */
	@Override
	public final void onDisconnect() {}

	@Override
	public final void onStopConnection() {}
	
	@Override
	public final void onDisconnected() {}
	/* end VectirPowerActivity implementation */

	/* Activity overrides */
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();
    	// Set after the base back handling has run.
    	this.setIgnoreNextPause( true );
    }

    @Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );

	   	// The custom title is requested before setContentView and its layout applied after it, on
	   	// pre-Honeycomb devices only.
	   	if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			this.requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
		}

		setContentView( R.layout.activity_free_upgrade );
		
		setupNavBar();
		
	   	if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.vectir_title_bar );
		}

		TextView tvFacebook = (TextView) findViewById(R.id.textview_facebook);
		tvFacebook.setText(Html.fromHtml(
				"<u>" + "www.facebook.com/examplevendor" + "</u>"));
		tvFacebook.setOnClickListener( new FacebookLinkListener( this ) );

		TextView tvTwitter = (TextView) findViewById(R.id.textview_twitter);
		tvTwitter.setText(Html.fromHtml(
                "<u>" + "www.twitter.com/exampleapp" + "</u>"));
		tvTwitter.setOnClickListener( new TwitterLinkListener( this ) );

		TextView tvDownloadFreeKey = (TextView) findViewById(R.id.textview_giveaway_email);
		tvDownloadFreeKey.setText(Html.fromHtml(
				"<u>" + "giveaway@vendor.example" + "</u>"));
		tvDownloadFreeKey.setOnClickListener( new GiveawayEmailListener( this ) );
	}
	/* end Activity overrides */
}
