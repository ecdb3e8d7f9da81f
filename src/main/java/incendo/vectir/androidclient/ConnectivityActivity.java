/*
 * A preference screen that shows and toggles Wi-Fi and Bluetooth power, shows the Bluetooth
 * address and opens the network log. onCreate sets each toggle's check and summary from the
 * current adapter state and attaches listeners. The Bluetooth enable request returns through
 * onActivityResult with request code 100. A receiver registered in onResume and unregistered in
 * onPause reacts to Wi-Fi changes only while the screen is visible. enableWifi, disableWifi,
 * enableBluetooth, disableBluetooth and showNetworkLog carry out the actions.
 */
package incendo.vectir.androidclient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import incendo.vectir.androidclient.log.LogActivity;

public class ConnectivityActivity extends PreferenceActivity
{
	WifiManager wifiManager;
	SharedPreferences preferences;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Created with the activity, so it is bound to the looper of the thread that constructs it,
     * the main thread.
     */
    final Handler handler = new Handler();
    /**
     * Built once per activity, so the same instance is registered and unregistered on each resume
     * and pause.
     */
    private BroadcastReceiver networkReceiver = new WifiSummaryReceiver( this );

    Preference wifiPreference;
    Preference btPowerPreference;
    Preference ipAddressPreference;
    private Preference btAddressPreference;
    private Preference logPreference;
    
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	public void onCreate( Bundle savedInstanceState )
	{
		// A custom title must be requested before the content view is set; the title layout is
		// applied after it, further down.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			this.requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
		}
		
	    super.onCreate( savedInstanceState );

     	setContentView( R.layout.activity_connectivity );
	    addPreferencesFromResource( R.xml.network_status );
	    
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.vectir_title_bar );
		}

		TextView title = (TextView) findViewById( R.id.txtViewActivityHdr );
		title.setText( R.string.connectivity );

		//show the footer with its back button
	    if ( VectirApplication.getDefaultMode() == VectirApplication.modeFooter ) {
	        // Both views are checked for null because the layout may not contain them.
	        RelativeLayout panel = (RelativeLayout) findViewById( R.id.menu_footer );
	        
	        if ( panel != null ) {
	        	panel.setVisibility( View.VISIBLE );
	        }
	       
	        ImageButton back = (ImageButton) findViewById( R.id.btn_bb_back );
	        
	        if ( back != null ) {
	           	back.setVisibility( View.VISIBLE );
	           	back.setOnClickListener( new BackButtonListener( this ) );
	        }
	    }

        wifiManager = (WifiManager) getBaseContext().getSystemService( Context.WIFI_SERVICE );
        // Null on devices without Bluetooth, which the checks below rely on.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        preferences = PreferenceManager.getDefaultSharedPreferences( getBaseContext() );
        
        wifiPreference = this.findPreference( "pref_wifi_power" );
        btPowerPreference = this.findPreference( "pref_bt_power" );
        ipAddressPreference = this.findPreference( "pref_ip_address" );
        btAddressPreference = this.findPreference( "pref_bt_address" );
        
        if ( bluetoothAdapter != null ) {
        	btAddressPreference.setSummary( bluetoothAdapter.getAddress() );
        }
        
		// The casts require these keys to be declared as checkbox preferences in network_status;
		// any other type throws ClassCastException here.
		if ( !wifiManager.isWifiEnabled() ) {
			((CheckBoxPreference) wifiPreference).setChecked( false );
			wifiPreference.setSummary( R.string.turn_on_wifi );
		}
		else {
			((CheckBoxPreference) wifiPreference).setChecked( true );
			wifiPreference.setSummary( R.string.on );
		}
		
		wifiPreference.setOnPreferenceClickListener( new WifiToggleListener( this ) );
		
		// When the mode is -1, the Bluetooth toggle keeps its XML state and gets no listener.
		if ( VectirApplication.getDefaultMode() != -1 ) {
			if ( bluetoothAdapter == null || !bluetoothAdapter.isEnabled() ) {
				((CheckBoxPreference) btPowerPreference).setChecked( false );
				btPowerPreference.setSummary( R.string.turn_on_bt );
			}
			else {
				((CheckBoxPreference) btPowerPreference).setChecked( true );
				btPowerPreference.setSummary( R.string.on );
			}
			
			// Without an adapter there is nothing to switch, so the toggle cannot be tapped.
			btPowerPreference.setEnabled( bluetoothAdapter != null );
			btPowerPreference.setOnPreferenceClickListener( new BluetoothToggleListener( this ) );
		}
		
		logPreference = this.findPreference( "pref_show_log" );
		logPreference.setOnPreferenceClickListener( new ShowLogPreferenceListener( this ) );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) 
	{
		super.onActivityResult( requestCode, resultCode, data );

		switch ( requestCode ) {
		// Matches the request code used in enableBluetooth.
		case 100:
			// On RESULT_OK the summary and address are refreshed. On any other result the checkbox
			// is unchecked and Bluetooth is switched off.
			if (resultCode == RESULT_OK) {
				btPowerPreference.setSummary( R.string.on );
				btAddressPreference.setSummary( bluetoothAdapter.getAddress() );
			}
			else {
				((CheckBoxPreference) btPowerPreference).setChecked( false );
				disableBluetooth();
			}
			break;
		}
	}
	
	/**
	 * Requires a non-null bluetoothAdapter. It is reached only through the Bluetooth toggle, which
	 * is enabled only when there is one.
	 */
	final void disableBluetooth() 
	{
    	bluetoothAdapter.disable();
    	btAddressPreference.setSummary( bluetoothAdapter.getAddress() );
    	
		btPowerPreference.setSummary( R.string.turn_on_bt );
	}

	void enableWifi()
	{
		wifiManager.setWifiEnabled( true );
	}

	void disableWifi()
	{
		wifiManager.setWifiEnabled( false );
	}

	void enableBluetooth()
	{
		//ask the user to switch bluetooth on, the answer arrives in onActivityResult
		startActivityForResult( new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE ), 100 );
		// Shows the enabling summary until onActivityResult replaces it.
		btPowerPreference.setSummary( R.string.enabling );
	}

	void showNetworkLog()
	{
		// Defaults to false, so if the preference was never saved the explanatory dialog is shown.
		if ( preferences.getBoolean( "pref_network_log", false ) ) {
			// Request code 0 has no case in onActivityResult, so the log screen's result is
			// ignored.
			startActivityForResult( new Intent( this, LogActivity.class ), 0 );
		}
		else {
			new AlertDialog.Builder( this ).setTitle( R.string.pref_networklog )
					.setMessage( R.string.network_log_disabled )
					.setPositiveButton( R.string.ok, new NoOpDialogListener( this ) ).show();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
        try {
            // Unregistering a receiver that is not registered throws, for example after a failed
            // registration in onResume; the catch keeps the pause going.
            this.unregisterReceiver( networkReceiver );
        }
        catch (Exception ex) {
        	//ignore
        }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
        try {
	        // Listens to both Wi-Fi power changes and connection changes.
	        IntentFilter filter = new IntentFilter();
	    	filter.addAction( WifiManager.WIFI_STATE_CHANGED_ACTION );
	    	filter.addAction( WifiManager.NETWORK_STATE_CHANGED_ACTION );
	    	this.registerReceiver( this.networkReceiver, filter );
        }
        catch (Exception ex) {
        	//ignore
        }
	}
}
