/*
 * Screen that adds a new server entry or edits a stored one. onCreate looks up the widgets and
 * registers the toggle and radio listeners. It then either loads a DeviceInfo by the "serverId"
 * extra or builds a new one from the "serverType" extra with default values, and fills the form
 * from it. The save button checks the form, copies the widget values back into the same
 * DeviceInfo, stores it through SettingsStorage and closes the screen. The value in server.port
 * chooses between the full network form and the short Bluetooth form, and it also chooses the
 * branch taken in the save, menu and resume methods.
 */
package incendo.vectir.androidclient.servers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import incendo.utility.ResourceUtils;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirBaseActivity;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.model.ConnectionType;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.network.model.ServerState;
import incendo.vectir.network.model.ServerType;

import java.net.InetAddress;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class is itself the connection-mode group's listener, registered in onCreate, so
 * onCheckedChanged below swaps the hostname and IP inputs.
 */
public class EditServerActivity extends VectirBaseActivity implements RadioGroup.OnCheckedChangeListener
{
	/**
	 * Six two-digit hex groups joined by one separator. The backreference makes all five
	 * separators match the first, so "00:1a:2b:3c:4d:5e" passes and "00:1a-2b:3c:4d:5e" fails.
	 * Both ends are anchored, so find() accepts no characters before or after the address.
	 */
	private static final Pattern MAC_PATTERN = Pattern.compile("^[0-9a-f]{2}([-:])[0-9a-f]{2}(\\1[0-9a-f]{2}){4}$");

	/**
	 * Entry being edited, created or loaded in onCreate and changed in place by btnSaveServerClick
	 * before it is handed to SettingsStorage.saveServer.
	 */
	private DeviceInfo server;

	private EditText editText_display_name;
	private CheckBox chkbx_default;
	private EditText editText_mac_addr;
	private RadioGroup radioGroup_connection_mode;
	private RadioButton radio_hostname;
	private EditText editText_hostname;
	private TextView tv_mode_hostname;
	private RadioButton radio_ip;
	private EditText editText_ip;
	private TextView tv_mode_ip;
	private CheckBox chkbx_custom_port;
	EditText editText_port;
	private CheckBox chkbx_custom_udp_port;
	EditText editText_udp_port;
	private CheckBox chkbx_password;
	EditText editText_password;
	private CheckBox chkbx_wol;
	private RadioGroup radioGroup_wol;
	private RadioButton radio_wol_connectfail;
	private RadioButton radio_wol_everytime;
	EditText editText_broadcast;
	EditText editText_wol_port;
	private EditText editText_max_retries;
	private RadioButton radio_wol_manual;
	
	/**
	 * Enables or disables every child of radioGroup_wol. Each child is cast to RadioButton, so the
	 * group must hold only radio buttons or the cast throws.
	 */
	void setWolRadiosEnabled(boolean isEnabled)
	{
		for (int i = 0; i < radioGroup_wol.getChildCount(); i++)
		{
			RadioButton radioButton = (RadioButton) radioGroup_wol.getChildAt(i);
			radioButton.setEnabled(isEnabled);
		}
	}
	
	 /**
     * Shows the help dialog.
     */
	private void showHelpDialog(boolean showHint)
	{
		// Builds the message from nine strings joined by blank lines. When showHint is true, as on
		// the first resume of a mobile server, a tenth string is added; the menu's help item
		// passes false.
		final AlertDialog helpDialog = new AlertDialog.Builder(this).create();
		helpDialog.setTitle(R.string.add_mobile_server);
		final Resources r = this.getResources();
	
		StringBuilder sb = new StringBuilder(200);
		sb.append(r.getString(R.string.add_mobile_server_mssg));
		sb.append("\n\n").append(r.getString(R.string.mobile_server_help_1));
		sb.append("\n\n").append(r.getString(R.string.mobile_server_help_2));
		sb.append("\n\n").append(r.getString(R.string.mobile_server_help_3));
		sb.append("\n\n").append(r.getString(R.string.mobile_server_help_4));
		sb.append("\n\n").append(r.getString(R.string.mobile_server_help_5));
		sb.append("\n\n").append(r.getString(R.string.mobile_server_help_6));
		sb.append("\n\n").append(r.getString(R.string.mobile_server_help_7));
		sb.append("\n\n").append(r.getString(R.string.mobile_server_help_8));
		
		if (showHint)
		{
			sb.append("\n\n").append(r.getString(R.string.help_dialog_hint));
		}
		
		helpDialog.setMessage(sb);

		helpDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new HelpDismissListener(this));
		helpDialog.show();
	}
	
	/**
	 * Runs the checks in a fixed order and stops at the first failure, which it marks on the field
	 * with setError; it returns true only if every check passes. It also writes "0" into empty
	 * number fields, because btnSaveServerClick later parses them with Integer.parseInt.
	 */
	private boolean validateInput()
	{
		boolean result = false;

		if (validateDisplayName())
		{
			if (radio_ip.isChecked())
			{
				// Empty text is refused before the lookup. A name that is not an address literal
				// makes getByName do a lookup, and any exception it throws marks the field
				// invalid.
				if (editText_ip.getText().toString().length() == 0)
				{
					editText_ip.setError(getText(R.string.enter_valid_ip));
					return result;
				}
				else
				{
					try
					{
						InetAddress ip = InetAddress.getByName(editText_ip.getText().toString());
						if (ip == null)
						{
							editText_ip.setError(getText(R.string.enter_valid_ip));
							return result;
						}
					}
					catch (Exception e)
					{
						editText_ip.setError(getText(R.string.enter_valid_ip));
						return result;
					}
				}
			}

			// A hostname only has to be non-empty; unlike the IP field, it is not looked up.
			if (radio_hostname.isChecked() && editText_hostname.length() == 0)
			{
				editText_hostname.setError(getText(R.string.enter_hostname));
			}
			else if (chkbx_wol.isChecked() ? validateMacAddress() : editText_mac_addr.getText().length() <= 0 || validateMacAddress())
			{
				// Only a ticked port box with empty text is filled with "0". An unticked box is
				// left as it is, because save does not parse its text.
				if (chkbx_custom_port.isChecked() && editText_port.getText().length() == 0)
					editText_port.setText("0");
				if (chkbx_custom_udp_port.isChecked() && editText_udp_port.getText().length() == 0)
					editText_udp_port.setText("0");

				if (chkbx_password.isChecked() && editText_password.getText().length() == 0)
				{
					editText_password.setError(getText(R.string.enter_password));
				}
				else
				{
					// The broadcast address is checked only when wake-on-LAN is on.
					if (chkbx_wol.isChecked())
					{
						try
						{
							InetAddress ip = InetAddress.getByName(editText_broadcast.getText().toString());
							// An empty name looks up as loopback, so it is refused here.
							if (ip == null || editText_broadcast.getText().length() == 0)
							{
								editText_broadcast.setError(getText(R.string.enter_valid_broadcast));
								return result;
							}
						}
						catch (Exception e)
						{
							editText_broadcast.setError(getText(R.string.enter_valid_broadcast));
							return result;
						}
					}

					// These two are filled whether or not wake-on-LAN is ticked, because save
					// always parses both.
					if (editText_wol_port.getText().length() == 0)
						editText_wol_port.setText("0");
					if (editText_max_retries.getText().length() == 0)
						editText_max_retries.setText("0");

					result = true;
				}
			}
		}

		return result;
	}
	
	/**
	 * find() with both ends anchored gives a whole-string match. A failure puts the error on the
	 * MAC field and returns false.
	 */
	private boolean validateMacAddress()
	{
		boolean result = false;

		// Lowercased because the pattern lists only lowercase hex. Bluetooth entries are stored in
		// the upper case and ':' form that BluetoothAdapter.getRemoteDevice accepts.
		Matcher m = MAC_PATTERN.matcher(editText_mac_addr.getText().toString().toLowerCase());
		if (!m.find())
		{
			editText_mac_addr.setError(getText(R.string.enter_valid_mac));
		}
		else
		{
			result = true;
		}

		return result;
	}
	
	/**
	 * length() counts characters, so a name made only of spaces passes.
	 */
	private boolean validateDisplayName()
	{
		boolean result = false;

		if (editText_display_name.length() == 0)
		{
			editText_display_name.setError(getText(R.string.enter_display_name));
		}
		else
		{
			result = true;
		}

		return result;
	}
	
	private String getDisplayName()
	{
		return editText_display_name.getText().toString();
	}

	@Override
	protected final int getLayoutId()
	{
		return R.layout.activity_edit_server;
	}

	public void btnCancelEditClick(View view)
	{
		finish();
	}
	
	/**
	 * For WIFI and MOBILE entries, runs the full validation and copies every field. For BLUETOOTH
	 * entries, only the name, the default flag and the MAC are copied. Any other port value saves
	 * nothing. When a check fails, the screen stays open with the error shown.
	 */
	public void btnSaveServerClick(View view)
	{
		boolean saveServerInfo = false;
	
		if (this.server.port == ServerType.WIFI || this.server.port == ServerType.MOBILE)
		{
			if (validateInput())
			{
				this.server.serialNumber = getDisplayName();
				this.server.locked = chkbx_default.isChecked();
				// Only the field of the chosen mode is written. The other keeps its stored value,
				// so switching modes and saving does not erase it.
				if (radio_ip.isChecked())
				{
					this.server.host = editText_ip.getText().toString();
				}
		
				if (radio_hostname.isChecked())
				{
					this.server.ssid = editText_hostname.getText().toString();
				}
		
				// version records the mode that onCreate reads back to choose which radio to
				// check.
				if (radio_ip.isChecked())
				{
					this.server.version = ConnectionType.IP;
				}
				else
				{
					this.server.version = ConnectionType.HOSTNAME;
				}
		
				this.server.model = editText_mac_addr.getText().toString();
		
				this.server.secure = chkbx_custom_port.isChecked();
				// Unticking goes back to the default port, because the connection always uses rssi.
				this.server.rssi = this.server.secure ? Integer.parseInt(editText_port.getText().toString()) : 58687;
		
				// When unticked, customPort keeps its earlier value, which onCreate sets to 58687
				// if it was 0.
				this.server.hasCustomPort = chkbx_custom_udp_port.isChecked();
				if (this.server.hasCustomPort)
				{
					this.server.customPort = Integer.parseInt(editText_udp_port.getText().toString());
				}
		
				this.server.connected = chkbx_password.isChecked();
				if (this.server.connected)
				{
					String password = editText_password.getText().toString();
					
					// onCreate uses the decrypt call with the same two keys to turn the stored
					// payload back into text, so both places must change together. When the
					// password box is unticked, the earlier payload is left as it was.
					this.server.payload = AesCrypto.encrypt(password, "KEY_PLACEHOLDER_1", "KEY_PLACEHOLDER_2");
				}
		
				// batteryLevel changes only if one of the three radios is checked; otherwise the
				// stored value stays. The broadcast, port and retry values are saved even with
				// wake-on-LAN off.
				this.server.paired = chkbx_wol.isChecked();
				if (radio_wol_connectfail.isChecked())
				{
					this.server.batteryLevel = ServerState.CONNECT_FAIL;
				}
				else if (radio_wol_everytime.isChecked())
				{
					this.server.batteryLevel = ServerState.EVERY_TIME;
				}
				else if (radio_wol_manual.isChecked())
				{
					this.server.batteryLevel = ServerState.MANUAL;
				}
		
				this.server.firmware = editText_broadcast.getText().toString();
				// These parses rely on validateInput having filled empty fields with "0".
				this.server.channel = Integer.parseInt(editText_wol_port.getText().toString());
				this.server.speed = Integer.parseInt(editText_max_retries.getText().toString());
				
				saveServerInfo = true;
			}
		}
		else if (this.server.port == ServerType.BLUETOOTH)
		{
			// Because && short-circuits, the MAC is not checked, and gets no error mark, while the
			// name is empty.
			if (validateDisplayName() && validateMacAddress())
			{
				this.server.serialNumber = getDisplayName();
				this.server.locked = this.chkbx_default.isChecked();
				// Normalised for storage, for example "00-1a-2b-3c-4d-5e" becomes
				// "00:1A:2B:3C:4D:5E".
				this.server.model = editText_mac_addr.getText().toString().toUpperCase().replace('-', ':');
				
				saveServerInfo = true;
			}
		}

		if (saveServerInfo)
		{
			// The entry is stored before finish(), so the screen that resumes next can read it.
			SettingsStorage.saveServer(this.server, this);
			finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Ignores both arguments and reads radio_hostname directly: any state other than hostname
		// checked shows the IP label and field.
		if (radio_hostname.isChecked())
		{
			tv_mode_hostname.setVisibility(View.VISIBLE);
			tv_mode_ip.setVisibility(View.GONE);
			editText_hostname.setVisibility(View.VISIBLE);
			editText_ip.setVisibility(View.GONE);
		}
		else
		{
			tv_mode_hostname.setVisibility(View.GONE);
			tv_mode_ip.setVisibility(View.VISIBLE);
			editText_hostname.setVisibility(View.GONE);
			editText_ip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		editText_display_name = (EditText) findViewById(R.id.editText_display_name);
		chkbx_default = (CheckBox) findViewById(R.id.chkbx_default);
		editText_mac_addr = (EditText) findViewById(R.id.editText_mac_addr);
		radioGroup_connection_mode = (RadioGroup) findViewById(R.id.radioGroup_connection_mode);
		// Registered before the radios are checked further down, so setChecked in the network
		// branch fires this listener and sets which input is visible.
		radioGroup_connection_mode.setOnCheckedChangeListener(this);
		radio_hostname = (RadioButton) findViewById(R.id.radio_hostname);
		radio_ip = (RadioButton) findViewById(R.id.radio_ip);
		editText_hostname = (EditText) findViewById(R.id.editText_hostname);
		editText_ip = (EditText) findViewById(R.id.editText_ip);
		tv_mode_hostname = (TextView) findViewById(R.id.tv_mode_hostname);
		tv_mode_ip = (TextView) findViewById(R.id.tv_mode_ip);
		chkbx_custom_port = (CheckBox) findViewById(R.id.chkbx_custom_port);
		chkbx_custom_udp_port = (CheckBox) findViewById(R.id.chkbx_custom_udp_port);
		editText_port = (EditText) findViewById(R.id.editText_port);
		editText_udp_port = (EditText) findViewById(R.id.editText_udp_port);
		chkbx_password = (CheckBox) findViewById(R.id.chkbx_password);
		editText_password = (EditText) findViewById(R.id.editText_password);
		chkbx_wol = (CheckBox) findViewById(R.id.chkbx_wol);
		radioGroup_wol = (RadioGroup) findViewById(R.id.radioGroup_wol);
		radio_wol_connectfail = (RadioButton) findViewById(R.id.radio_wol_connectfail);
		radio_wol_everytime = (RadioButton) findViewById(R.id.radio_wol_everytime);
		radio_wol_manual = (RadioButton) findViewById(R.id.radio_wol_manual);
		editText_wol_port = (EditText) findViewById(R.id.editText_wol_port);
		editText_max_retries = (EditText) findViewById(R.id.editText_max_retries);
		editText_broadcast = (EditText) findViewById(R.id.editText_broadcast);

		// The same custom-port message is shown under both the TCP and the UDP port boxes.
		String msg = ResourceUtils.getResourceString(R.string.custom_port_message, this);
		TextView textView_port_message = (TextView) findViewById(R.id.textView_port_message);
		textView_port_message.setText(msg);
		TextView textView_udp_port_message = (TextView) findViewById(R.id.textView_udp_port_message);
		textView_udp_port_message.setText(msg);

		msg = ResourceUtils.getResourceString(R.string.password_message, this);
		TextView textView_password_message = (TextView) findViewById(R.id.textView_password_message);
		textView_password_message.setText(msg);
		
		// Each checkbox gets its own listener object holding this activity.
		chkbx_custom_port.setOnCheckedChangeListener(new EditServerPortToggle(this));
		chkbx_custom_udp_port.setOnCheckedChangeListener(new EditServerUdpPortToggle(this));
		chkbx_password.setOnCheckedChangeListener(new EditServerPasswordToggle(this));
		chkbx_wol.setOnCheckedChangeListener(new EditServerWolToggle(this));

		Intent intent = this.getIntent();
		// The intent must carry extras. A "serverId" means edit mode; without it, "serverType" is
		// read to create a new entry.
		String serverId = intent.getExtras().getString("serverId");
		if (serverId != null)
		{
			setHeaderTitle(R.string.edit_server);
			UUID id = UUID.fromString(serverId);
			this.server = SettingsStorage.getServer(id, this);
			
			// A stored UDP port of 0 is shown as the default 58687 instead.
			if (this.server.customPort == 0)
			{
				this.server.customPort = 58687;
			}
		}
		else
		{
			setHeaderTitle(R.string.add_server);
			String serverType = intent.getExtras().getString("serverType");
			this.server = new DeviceInfo();
			// A new entry gets a random id.
			this.server.deviceUuid = UUID.randomUUID();
			
			if (serverType.equals("wifi") || serverType.equals("mobile"))
			{
				if (serverType.equals("mobile"))
				{
					this.server.port = ServerType.MOBILE;
				}
				else
				{
					this.server.port = ServerType.WIFI;
				}
				
				this.server.rssi = 58687;
				this.server.customPort = 58687;
				this.server.speed = 2;
				this.server.paired = false;
				this.server.batteryLevel = ServerState.MANUAL;
				this.server.channel = 7;
				this.server.firmware = "255.255.255.255";
			}
			else if (serverType.equals("bt"))
			{
				this.server.port = ServerType.BLUETOOTH;
			}
		}

		ImageView imgHdr = (ImageView) findViewById(R.id.img_view_hdr);
		imgHdr.setVisibility(View.VISIBLE);

		if (server.port == ServerType.WIFI || server.port == ServerType.MOBILE)
		{
			if (server.port == ServerType.MOBILE)
			{
				imgHdr.setImageResource(R.drawable.server_mobile);
			}
			else
			{
				imgHdr.setImageResource(R.drawable.server_wifi);
			}

			editText_hostname.setText(server.ssid);
			editText_ip.setText(server.host);

			if (server.version == ConnectionType.HOSTNAME)
			{
				radio_hostname.setChecked(true);
			}
			else
			{
				radio_ip.setChecked(true);
			}

			// Each box's edit field is enabled to match its tick. The port texts are filled either
			// way, so an unticked box still shows the stored value.
			chkbx_custom_port.setChecked(server.secure);
			editText_port.setEnabled(server.secure);
			editText_port.setText(String.valueOf(server.rssi));
			
			chkbx_custom_udp_port.setChecked(server.hasCustomPort);
			editText_udp_port.setEnabled(server.hasCustomPort);
			editText_udp_port.setText(String.valueOf(server.customPort));
			
			chkbx_password.setChecked(server.connected);
			editText_password.setEnabled(server.connected);
			// The password box is filled only if a payload exists and decrypts to a non-null
			// string; otherwise it stays empty.
			if (server.payload != null)
			{
				String decryptedPwd = AesCrypto.decrypt(server.payload, "KEY_PLACEHOLDER_1", "KEY_PLACEHOLDER_2");
				
				if (decryptedPwd != null)
				{
					editText_password.setText(decryptedPwd);
				}
			}

			chkbx_wol.setChecked(server.paired);
			setWolRadiosEnabled(server.paired);
			
			if (server.batteryLevel == ServerState.CONNECT_FAIL)
			{
				radio_wol_connectfail.setChecked(true);
			}
			else if (server.batteryLevel == ServerState.EVERY_TIME)
			{
				radio_wol_everytime.setChecked(true);
			}
			else if (server.batteryLevel == ServerState.MANUAL)
			{
				radio_wol_manual.setChecked(true);
			}

			editText_broadcast.setText(String.valueOf(server.firmware));
			editText_wol_port.setText(String.valueOf(server.channel));
			editText_max_retries.setText(String.valueOf(server.speed));
		}
		else if (server.port == ServerType.BLUETOOTH)
		{
			// Bluetooth entries hide both network layout groups, leaving the name, default and MAC
			// fields.
			LinearLayout layoutWifi1 = (LinearLayout) findViewById(R.id.layout_wifi_1);
			layoutWifi1.setVisibility(View.GONE);
			
			LinearLayout layoutWifi2 = (LinearLayout) findViewById(R.id.layout_wifi_2);
			layoutWifi2.setVisibility(View.GONE);

			imgHdr.setImageResource(R.drawable.server_bt);
		}

		// Fields shared by every type are filled last, whatever branch ran above.
		editText_display_name.setText(server.serialNumber);
		chkbx_default.setChecked(server.locked);
		editText_mac_addr.setText(server.model);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		// Only mobile entries get the action menu, whose help item is handled in
		// onOptionsItemSelected.
		if (server.port == ServerType.MOBILE)
		{
			inflater.inflate(R.menu.mobile_server_activity_actions, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId())
		{
			case R.id.action_help:
				// The menu's help item opens the dialog without the hint.
				showHelpDialog(false);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	/**
	 * Shows the mobile server help once, the first time a mobile server is edited.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// The flag is written with commit() right after the dialog opens, so later resumes skip it
		// even before the user dismisses it.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

		if (this.server != null && ServerType.MOBILE == this.server.port
			&& !settings.getBoolean("mobileConnectionMssgDisplayed", false))
		{
			showHelpDialog(true);

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("mobileConnectionMssgDisplayed", true);
			editor.commit();
		}
	}
}
