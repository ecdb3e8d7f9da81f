package incendo.vectir.androidclient;

import android.os.Bundle;

/**
 * Offers the full version's features (free/lite edition): buy on the web or rate the app.
 */
public class UnlockFeaturesActivity extends VectirBaseActivity
{
	@Override
	protected final int getLayoutId() { return R.layout.activity_unlock_features; }

	@Override
	public void onCreate( Bundle icicle )
	{
		super.onCreate( icicle );
		setHeaderTitle( R.string.unlock_features );
		findViewById( R.id.btn_unlock_purchase ).setOnClickListener( new UnlockPurchaseListener( this ) );
		findViewById( R.id.btn_unlock_rate_app ).setOnClickListener( new UnlockRateAppListener( this ) );
	}
}
