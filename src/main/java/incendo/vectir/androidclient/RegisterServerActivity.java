package incendo.vectir.androidclient;

import android.os.Bundle;

/**
 * Asks to register the PC server (trial): buy on the web or rate the app.
 */
public class RegisterServerActivity extends VectirBaseActivity
{
	@Override
	protected final int getLayoutId() { return R.layout.activity_register_server; }

	@Override
	public void onCreate( Bundle icicle )
	{
		super.onCreate( icicle );
		setHeaderTitle( R.string.register_server );
		findViewById( R.id.btn_register_purchase ).setOnClickListener( new RegisterPurchaseListener( this ) );
		findViewById( R.id.btn_register_rate_app ).setOnClickListener( new RegisterRateAppListener( this ) );
	}
}
