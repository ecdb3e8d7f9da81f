package incendo.vectir.androidclient.servers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import incendo.vectir.androidclient.NetworkLog;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.VectirBaseActivity;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuParser;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.ServerListener;
import incendo.vectir.network.bluetooth.BluetoothManager;
import incendo.vectir.network.discovery.WifiConnection;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.network.model.ServerType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Searches over Wi-Fi and/or Bluetooth, lists what is found, and appends the entries the user
 * selects to the stored server list.
 */
public class ServerSearchActivity extends VectirBaseActivity implements AdapterView.OnItemClickListener, ServerListener
{
	protected ServerListener searchListener;
	protected boolean searchStopped;

	WifiConnection wifiScanner;
	ProgressDialog wifiDialog;
	BluetoothManager btManager;
	VectirApplication app;

	TextView foundCountText;
	List foundServers;
	ServerListAdapter serverAdapter;
	
	boolean wifiSearching;
	boolean btSearching;
	boolean wifiEnabling;

	private ListView serverListView;
	private ProgressDialog searchDialog;
	private boolean searchWifi;
	private boolean searchBluetooth;
	
	// Handler for user interface updates
	final Handler handler = new Handler();
	/**
	 * Registered in onCreate only when Wi-Fi is searched; stopScans unregisters it under the same
	 * condition.
	 */
	private BroadcastReceiver wifiStateReceiver = new WifiStateReceiver(this);
	
	/**
	 * Adds a newly found server to the list with a fresh id.
	 */
	void addFoundServer(DeviceInfo server)
	{
		if (foundCountText != null)
		{
			foundCountText.setVisibility(View.VISIBLE);
		}
		server.deviceUuid = UUID.randomUUID();
		foundServers.add(server);
		serverAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Search can't be started until Bluetooth and wifi is on.  Do what we can now and start the search when ready
	 *
	 * @param searchWifi
	 * @param searchBluetooth
	 * @return true if all radios are on (search is ready to proceed)
	 */
	private boolean ensureRadiosEnabled(boolean searchWifi, boolean searchBluetooth)
	{
		boolean result = true;
		
		if (searchWifi)
		{
			// Turn on WiFi if necessary
			WifiManager wifiMan = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
			if (!wifiMan.isWifiEnabled())
			{
				wifiMan.setWifiEnabled(true);
				wifiEnabling = true;
				wifiDialog = new ProgressDialog(this);
				wifiDialog.setMessage(getResources().getString(R.string.enabling_wifi));
	
				wifiDialog.setButton(getResources().getString(R.string.btn_cancel), new DisableWifiClickListener(this));
				wifiDialog.setOnCancelListener(new DisableWifiCancelListener(this));
				wifiDialog.show();
				result = false;
			}
		}
	
		if (result && searchBluetooth)
		{
			// Turn on Bluetooth if necessary
			BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
			if (!bt.isEnabled())
			{
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 3 must match the case handled in onActivityResult.
				startActivityForResult(enableIntent, 3);
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Stop any scans that may be running.
	 */
	private void stopScans()
	{
		// Stop Bluetooth scan
		if (searchBluetooth)
		{
			if (btManager != null)
			{
				try
				{
					btManager.unregisterReceivers(this);
				}
				catch (IllegalArgumentException e)
				{
					// Was not registered
				}
			}
		}

		if (searchWifi)
		{
			// Stop wifi receiver
			try
			{
				this.unregisterReceiver(wifiStateReceiver);
			}
			catch (IllegalArgumentException e)
			{
				// Receiver was not registered
			}
		}
	}

	/**
	 * Actually starts the search (should only be called when all radios are on)
	 */
	private void startSearch()
	{
		// Keeps a back press made while radios were being enabled from starting a late search.
		if (!searchStopped)
		{
			// Show the progress dialog
			this.searchDialog = ProgressDialog.show(this, "", getResources().getString(R.string.searching_servers), true, true);
			searchDialog.setCancelable(true);
			
			searchDialog.setOnCancelListener(new StopSearchCancelListener(this));
	
			new ServerSearchTask(this).execute();
		}
	}
	
	@Override
	protected final int getLayoutId()
	{
		return R.layout.activity_server_search;
	}
	
	@Override
	public final void onServerFound(final DeviceInfo server)
	{
		// Passes the result to the main-thread handler instead of touching views from the calling
		// thread.
		handler.post(new FoundServerRunnable(this, server));
	}
	
	/**
	 * Ends the wait for Wi-Fi to come on.
	 */
	final void endWifiWait()
	{
		wifiEnabling = false;
	}

	/**
	 * Starts the search if it was not stopped and all radios are on.
	 */
	protected final void startSearchIfReady()
	{
		if (!searchStopped)
		{
			if (ensureRadiosEnabled(searchWifi, searchBluetooth))
			{
				startSearch();
			}
		}
	}

	@Override
	public final void onSearchFinished(int serverType)
	{
		if (serverType == ServerType.WIFI)
		{
			wifiSearching = false;
		}
		if (serverType == ServerType.BLUETOOTH)
		{
			btSearching = false;
		}
		
		if (!btSearching && !wifiSearching)
		{
			handler.post(new SearchFinishedRunnable(this));
		}
	}
	
	public void btnCancelSearchClick(View view)
	{
		stopScans();
		finish();	
	}
	
	public void btnSaveServersClick(View view)
	{
		ArrayList<DeviceInfo> serversToAdd = new ArrayList<DeviceInfo>();
		for (DeviceInfo server : (List<DeviceInfo>) this.foundServers)
		{
			if (server.active)
			{
				serversToAdd.add(server);
			}
		}
		// When servers were found but none selected, the user is prompted. With an empty result
		// list the button does nothing.
		if (this.foundServers.size() > 0 && serversToAdd.size() == 0)
		{
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(R.string.select_server);
			build.setMessage(R.string.select_servers_save);
			build.setPositiveButton(R.string.ok, new SearchDismissListener(this));
			build.show();
		}
		else if (serversToAdd.size() > 0)
		{
			// Found entries are not compared with stored ones. The selected entries are appended,
			// and the whole list is rewritten to "vectir_servers".
			ArrayList<DeviceInfo> servers = SettingsStorage.loadServers(this);
			servers.addAll(serversToAdd);

			try
			{
				// Add new servers to file
				FileOutputStream fos = this.openFileOutput("vectir_servers", Context.MODE_PRIVATE);
				try
				{
					fos.write(SettingsStorage.serialize(servers));
				}
				finally
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
				// Not saved: the screen stays open with the selection.
				return;
			}

			stopScans();
			finish();
		}
	}
		
	public final void onSearchFinished()
	{
		// searchDialog is created only in startSearch, so this must not run before a search has
		// started.
		this.searchDialog.dismiss();

		if (this.foundServers != null && this.foundServers.size() == 0)
		{
			String midLine = ProfileMenuParser.buildConnectionHelp(null, searchWifi, searchBluetooth, this);

			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(R.string.no_servers_found_title);
			build.setMessage(midLine);
			build.setPositiveButton(R.string.ok, new FinishSearchListener(this));
			build.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// No action on item click
	}

	/**
	 * Called when the Bluetooth enable request returns.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		switch (requestCode)
		{
			// Bluetooth activation result comes back
			case 3:
	
				// Queue up the search once the radios are ready; a refusal does not ask again
				if (resultCode == RESULT_OK && ensureRadiosEnabled(searchWifi, searchBluetooth))
				{
					startSearch();
				}
			default:
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Set before anything else so startSearch cannot open a new search once the user has gone
		// back.
		this.searchStopped = true;
		if (this.wifiReady != null)
		{
			this.wifiReady.cancelled = true;
		}
	
		if (wifiDialog != null && wifiDialog.isShowing())
		{
			wifiDialog.dismiss();
		}
	
		stopScans();
	
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHeaderTitle(R.string.server_search_title);

		ImageView imgHdr = (ImageView) findViewById(R.id.img_view_hdr);
		imgHdr.setVisibility(View.VISIBLE);
		imgHdr.setImageResource(R.drawable.server);

		this.app = (VectirApplication) this.getApplicationContext();

		Intent intent = this.getIntent();
		// Both radios are searched when the extras are absent; Bluetooth only on a device that has it.
		this.searchWifi = intent.getBooleanExtra("searchWiFi", true);
		this.searchBluetooth = intent.getBooleanExtra("searchBt", true) && BluetoothAdapter.getDefaultAdapter() != null;
		this.serverListView = (ListView) findViewById(R.id.lv_found_servers);

		this.serverListView.setOnItemClickListener(this);
		this.foundServers = new ArrayList<DeviceInfo>();
		this.serverAdapter = new ServerListAdapter(this, foundServers, true);
		this.serverListView.setAdapter(this.serverAdapter);
		
		if (this.searchWifi)
		{
			this.wifiScanner = new WifiConnection(this);
			
			try
			{
				this.registerReceiver(this.wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
			}
			catch (Exception e)
			{
				NetworkLog.appendLog(e.getMessage(), this.getApplicationContext());
			}
		}

		if (this.searchBluetooth)
		{
			this.btManager = new BluetoothManager();
		}

		// Set before ensureRadiosEnabled can reach startSearch, which hands this activity to the
		// search task.
		this.searchListener = this;
		this.activity = this;
		this.wifiSearching = false;
		this.btSearching = false;
		this.searchStopped = false;
		
		if (ensureRadiosEnabled(searchWifi, searchBluetooth))
		{
			startSearch();
		}
	}
	
	protected Activity activity;

	protected WifiReadyRunnable wifiReady;
}
