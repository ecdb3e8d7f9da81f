package incendo.vectir.androidclient;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import incendo.utility.BillingHelper;
import incendo.utility.ConsumeFinishedListener;
import incendo.utility.DeviceUtils;
import incendo.utility.InventoryFinishedListener;

import java.nio.charset.Charset;

/**
 * Purchase screen: buys a 1/2/3/5-computer licence through the store, consumes it and has the
 * licence server generate the licence. Pages, numbered as the "startPage" extra names them: 1 buy,
 * 2 form (other ways to buy), 3 licence-install (online) instructions, 4 licence request.
 */
public class IapActivity extends VectirBaseActivity
{
	static final int PAGE_BUY = 1;
	static final int PAGE_FORM = 2;
	static final int PAGE_INSTRUCTIONS = 3;
	static final int PAGE_LICENSE = 4;

	/** Null once the screen is destroyed; the billing listeners then do nothing. */
	BillingHelper billingHelper;
	ConsumeFinishedListener billingListener;
	InventoryFinishedListener purchaseListener;
	Button buyX1Button;
	Button buyX2Button;
	Button buyX3Button;
	Button buyX5Button;
	/** Order number of the last consumed purchase, for the support mails. */
	String orderNumber;
	private ViewFlipper pages;

	@Override
	protected final int getLayoutId() { return R.layout.activity_iap; }

	@Override
	public void onCreate( Bundle icicle )
	{
		super.onCreate( icicle );

		setHeaderTitle( R.string.iap_title );
		pages = (ViewFlipper) findViewById( R.id.flipper_iap );

		buyX1Button = (Button) findViewById( R.id.btn_buy_x1 );
		buyX1Button.setOnClickListener( new Buy1LicenseClickListener( this ) );
		buyX2Button = (Button) findViewById( R.id.btn_buy_x2 );
		buyX2Button.setOnClickListener( new Buy2LicenseClickListener( this ) );
		buyX3Button = (Button) findViewById( R.id.btn_buy_x3 );
		buyX3Button.setOnClickListener( new Buy3LicenseClickListener( this ) );
		buyX5Button = (Button) findViewById( R.id.btn_buy_x5 );
		buyX5Button.setOnClickListener( new Buy5LicenseClickListener( this ) );

		findViewById( R.id.btn_iap_other_options ).setOnClickListener( new IapFormPageListener( this ) );
		findViewById( R.id.btn_iap_instructions ).setOnClickListener( new IapInstructionsListener( this ) );
		findViewById( R.id.btn_iap_website ).setOnClickListener( new WebsiteClickListener( this ) );
		findViewById( R.id.btn_iap_register ).setOnClickListener( new RegisterLinkListener( this ) );
		findViewById( R.id.btn_iap_license_help ).setOnClickListener( new LicenseHelpListener( this ) );

		pages.setDisplayedChild( getIntent().getIntExtra( "startPage", PAGE_BUY ) - 1 );

		billingListener = new LicenseConsumeListener( this );
		purchaseListener = new InventoryListener( this );
		billingHelper = new BillingHelper( this );
		billingHelper.startSetup( new SetupFinishedListener( this ) );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		billingHelper = null;
	}

	/** Buys the licence for count computers; the developer payload is this device's id. */
	static void initiatePurchase( IapActivity activity, int count )
	{
		activity.billingHelper.launchPurchase( "license_x" + count, DeviceUtils.getDeviceId( activity ),
				new PurchaseFinishedListener( activity ) );
	}

	static String formatLabel( String label, String price )
	{
		return label + " - " + price;
	}

	/** Asks the licence server to generate the licence for a consumed purchase. */
	static void startValidation( IapActivity activity, String sku, String token )
	{
		byte[] input = ( sku + "\n" + token ).getBytes( Charset.forName( "UTF-8" ) );
		new LicenseGenerateTask( activity, (byte) 0 ).execute( new byte[][] { input } );
	}

	void showMessage( String message )
	{
		new AlertDialog.Builder( this ).setMessage( message ).setNeutralButton( android.R.string.ok, null ).show();
	}

	void showFormPage()
	{
		pages.setDisplayedChild( PAGE_FORM - 1 );
	}

	void showOnlineInstructions()
	{
		pages.setDisplayedChild( PAGE_INSTRUCTIONS - 1 );
	}

	/** The licence server did not generate the licence: shows its code and the "request licence" mail. */
	void showLicensePage( int code )
	{
		( (TextView) findViewById( R.id.txtView_license_code ) ).setText( getString( R.string.license_server_code, code ) );
		findViewById( R.id.btn_license_request ).setOnClickListener( new LicenseRequestListener( this, code ) );
		pages.setDisplayedChild( PAGE_LICENSE - 1 );
	}
}
