package incendo.vectir.androidclient;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AboutActivity extends VectirBaseActivity
{
	/**
	 * Static, so it keeps the last version read across instances. If the first lookup fails, the
	 * label is shown followed only by a space.
	 */
	static String appVersion = "";
	
	@Override
	protected final int getLayoutId() { return R.layout.activity_about; }
	
	@Override
	public void onCreate( Bundle icicle ) 
	{
		super.onCreate( icicle );
		
		setHeaderTitle( R.string.about );

		//version
		TextView version = (TextView) findViewById( R.id.txtView_AboutVersion );

	    try
        {
      	    // The package name of a ComponentName built from a context comes from that context, so
      	    // the class name string does not affect the lookup.
      	    ComponentName comp = new ComponentName( AboutActivity.this, "Incendo.Vectir.AndroidClient");
	        // Flags 0 request the basic package info, which includes versionName.
	        PackageInfo pinfo = AboutActivity.this.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			appVersion = pinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e )
        { 
            //ignored, the version stays as it was
        }

        version.setText( getResources().getString( R.string.about_version ) + " " + appVersion );
        
        //copyright
        TextView copyright = (TextView) findViewById( R.id.txtView_AboutCopyright );
        Date currentTime = Calendar.getInstance().getTime();
        // Formatted from the device clock when the screen is created, in the default locale.
        SimpleDateFormat yearFormat = new SimpleDateFormat( "yyyy" );
        copyright.setText( getResources().getString( R.string.copyright ) + " " + 
        		yearFormat.format( currentTime ) + " " + 
        		getResources().getString( R.string.company_name ) );

		//buy full version
        Button fullVersion = (Button) findViewById( R.id.btnBuyFullVersion );
        
		fullVersion.setOnClickListener( new BuyFullVersionListener( this ) );
        
		//email support
        Button emailSupport = (Button) findViewById( R.id.btnEmailSupport );
        emailSupport.setOnClickListener( new AboutEmailListener( this ) );

        //leave a review (free app only)
        Button submitReview = (Button) findViewById( R.id.btnReview );
		
        // Together with the check below, exactly one branch applies: in modeNone the button is
        // wired, in any other mode it and its text disappear.
        if ( VectirApplication.getDefaultMode() == VectirApplication.modeNone ) {   	
        	submitReview.setOnClickListener( new AboutRateAppListener( this ) );
        }
		
        if ( VectirApplication.getDefaultMode() != VectirApplication.modeNone ) {      	
        	submitReview.setVisibility( View.GONE ); //hide the review button
        	
        	//hide the review text
        	TextView txtReview = (TextView) findViewById( R.id.txtView_AboutFeedback );
        	txtReview.setVisibility( View.GONE );
        }

        //release notes
        Button releaseNotes = (Button) findViewById( R.id.btnReleaseNotes );
        releaseNotes.setOnClickListener( new AboutDialogListener( this ) );

        TextView tvFacebook = (TextView) findViewById(R.id.textview_facebook);
		// Underlined so the text reads as a link; the click itself is handled by the listener, not
		// by the HTML.
		tvFacebook.setText(Html.fromHtml(
				"<u>" + "www.facebook.com/examplevendor" + "</u>"));
		tvFacebook.setOnClickListener( new AboutFacebookListener( this ) );

		TextView tvTwitter = (TextView) findViewById(R.id.textview_twitter);
		tvTwitter.setText(Html.fromHtml(
                "<u>" + "www.twitter.com/exampleapp" + "</u>"));
		tvTwitter.setOnClickListener( new AboutTwitterListener( this ) );
        
        //privacy statement
		TextView privacyStatement = (TextView) findViewById(R.id.textview_privacy );
		privacyStatement.setText( Html.fromHtml( "<u>" + 
				getText( R.string.privacy_statement ) + "</u>" ) );
		privacyStatement.setOnClickListener( new AboutPrivacyListener( this ) );
	}
}
