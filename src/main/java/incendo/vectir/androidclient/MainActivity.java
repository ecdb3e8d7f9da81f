package incendo.vectir.androidclient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ViewFlipper;

import incendo.vectir.androidclient.profiles.SelectProfileActivity;
import incendo.vectir.androidclient.servers.ServersActivity;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.model.DeviceInfo;

/**
 * Launcher: the licence agreement until it is accepted, then the main buttons. A server chosen in
 * the server list (result 2) or the default server opens its profile list.
 */
public class MainActivity extends VectirBaseActivity
{
	/**
	 * Connections counted before the rate-app dialog is offered.
	 */
	static final int RATE_APP_CONNECTIONS = 10;

	public SharedPreferences prefs;
	ViewFlipper mainFlipper;

	@Override
	protected final int getLayoutId() { return R.layout.activity_main; }

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setHeaderTitle( R.string.app_name );
		prefs = PreferenceManager.getDefaultSharedPreferences( this );
		mainFlipper = (ViewFlipper) findViewById( R.id.main_flipper );

		if ( prefs.getBoolean( "eulaAccepted", false ) ) {
			mainFlipper.showNext();
			setupMainButtons();
		}
		else {
			findViewById( R.id.btn_eula_accept ).setOnClickListener( new EulaAcceptListener( this ) );
		}

		if ( VectirApplication.getDefaultMode() == VectirApplication.modeFooter
				&& !prefs.getBoolean( "bb10_instructions_displayed", false ) ) {
			new AlertDialog.Builder( this ).setTitle( R.string.blackberry_10 )
					.setMessage( R.string.bb10_mssg_1 )
					.setPositiveButton( R.string.ok, new Bb10InstructionsListener( this ) ).show();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if ( !prefs.getBoolean( "appRated", false )
				&& prefs.getInt( "connectCounter", 0 ) >= RATE_APP_CONNECTIONS ) {
			Dialog dialog = new Dialog( this );
			dialog.setTitle( R.string.rate_app_title );
			dialog.setContentView( R.layout.dialog_rate_app );
			dialog.findViewById( R.id.btn_rate_app ).setOnClickListener( new RateAppStoreListener( this, dialog ) );
			dialog.findViewById( R.id.btn_rate_no_thanks ).setOnClickListener( new RateAppDismissListener( this, dialog ) );
			dialog.findViewById( R.id.btn_rate_later ).setOnClickListener( new ResetConnectCounterListener( this, dialog ) );
			dialog.show();
		}
	}

	final void setupMainButtons()
	{
		findViewById( R.id.btn_main_open ).setOnClickListener( new MainOpenClickListener( this ) );
		findViewById( R.id.btn_main_refresh ).setOnClickListener( new MainRefreshClickListener( this ) );
		findViewById( R.id.btn_main_help ).setOnClickListener( new MainHelpClickListener( this ) );
		findViewById( R.id.btn_main_about ).setOnClickListener( new MainAboutClickListener( this ) );
		findViewById( R.id.btn_main_settings ).setOnClickListener( new SettingsOpenListener( this ) );
		findViewById( R.id.btn_main_connectivity ).setOnClickListener( new ConnectivityOpenListener( this ) );
	}

	/**
	 * Opens the default server's profile list, or the server list when there is no default.
	 */
	final void openMain()
	{
		DeviceInfo server = SettingsStorage.getActiveServer( this );

		if ( server != null ) {
			openProfiles( server );
		}
		else {
			refreshMain();
		}
	}

	/**
	 * Opens the server list, which offers a search while no server is saved.
	 */
	final void refreshMain()
	{
		Intent intent = new Intent( this, ServersActivity.class );
		intent.putExtra( "startSearch", true );
		startActivityForResult( intent, 1 );
	}

	final void openHelp()
	{
		startActivity( new Intent( this, HelpActivity.class ) );
	}

	final void openAbout()
	{
		startActivity( new Intent( this, AboutActivity.class ) );
	}

	private void openProfiles( DeviceInfo server )
	{
		Intent intent = new Intent( this, SelectProfileActivity.class );
		intent.putExtra( "serverId", server.deviceUuid.toString() );
		// a new start: the exit flag of an earlier session's screens no longer holds
		((VectirApplication) getApplication()).setExiting( false );
		startActivity( intent );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// The server list hands back the chosen server as the application's connection.
		if ( requestCode == 1 && resultCode == 2 ) {
			openProfiles( ((VectirApplication) getApplication()).getConnection() );
		}
	}
}
