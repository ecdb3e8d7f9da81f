/*
 * Robolectric tests for four secondary screens: about, help, connectivity settings and the network
 * log viewer. Each test builds the activity, drives it through clicks, preference listeners or a
 * WebView client call, and then checks what followed: the intents started, the dialogs shown, the
 * radio states and the text on screen. The connectivity and log tests share the default shared
 * preferences. There the pref_network_log flag decides whether the log row opens an info dialog or
 * the log screen.
 */
package incendo.vectir.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.webkit.WebView;
import android.widget.TextView;

import incendo.vectir.androidclient.log.LogActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

	/**
	 * The application context Robolectric provides. It is used for system services and the default
	 * shared preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aboutShowsVersionYearAndItsActions() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		// Only the suffix of the version text is checked, so any label the layout puts before the
		// version still passes.
		assertTrue(((TextView) about.findViewById(R.id.txtView_AboutVersion)).getText().toString().endsWith("1.0"));
		// The year is read from the clock when the test runs, so this check never needs updating.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertTrue(((TextView) about.findViewById(R.id.txtView_AboutCopyright)).getText().toString().contains(year));

		ShadowActivity shadow = shadowOf(about);
		about.findViewById(R.id.btnEmailSupport).performClick();
		// getNextStartedActivity removes intents in the order they were started, so each click
		// below is matched with the intent it alone produced.
		Intent mail = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Vectir Remote 1.0 Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		about.findViewById(R.id.btnBuyFullVersion).performClick();
		// The purchase screen is started for a result, so it is taken from the for-result queue,
		// not from getNextStartedActivity.
		ShadowActivity.IntentForResult buy = shadow.getNextStartedActivityForResult();
		assertEquals(IapActivity.class.getName(), buy.intent.getComponent().getClassName());
		// The default of 0 makes a missing startPage extra fail against the expected page 1.
		assertEquals(1, buy.intent.getIntExtra("startPage", 0));

		about.findViewById(R.id.textview_twitter).performClick();
		assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());

		about.findViewById(R.id.btnReleaseNotes).performClick();
		// Release notes open a dialog, not an activity, so the latest dialog Robolectric tracked
		// must be showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void helpInjectsLinksAndOpensLicenceInstructions() {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		WebView view = help.findViewById(R.id.webview_help);
		// The help page is loaded as HTML data with a base URL, so the injected link markup can be
		// read back as a plain string.
		String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<body><p><a href=\"http://www.vendor.example/support/\">Online help</a>"));
		assertTrue(html.contains(help.getString(R.string.homescreen_shortcuts)));

		// Calling the WebView client with this URL stands for a link tap. A true result means the
		// activity handled it instead of letting the page load it.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://iap_activity.install"));
		Intent iap = shadowOf(help).getNextStartedActivity();
		assertEquals(IapActivity.class.getName(), iap.getComponent().getClassName());
		// The help link asks for page 3 of the purchase screen, where the about screen asked for
		// page 1.
		assertEquals(3, iap.getIntExtra("startPage", 0));
	}

	@Test
	public void connectivityTogglesRadiosAndOpensTheLog() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on before the activity is created, so the checkbox must start checked
		// from the radio's current state.
		wifi.setWifiEnabled(true);
		ConnectivityActivity screen = Robolectric.setupActivity(ConnectivityActivity.class);
		CheckBoxPreference wifiPref = (CheckBoxPreference) screen.wifiPreference;
		assertTrue(wifiPref.isChecked());
		// The checkbox is changed first, as a tap does, and then the click listener applies the
		// new checked state to the radio.
		wifiPref.setChecked(false);
		wifiPref.getOnPreferenceClickListener().onPreferenceClick(wifiPref);
		assertTrue(!wifi.isWifiEnabled());

		CheckBoxPreference bt = (CheckBoxPreference) screen.btPowerPreference;
		// Checking the Bluetooth box starts the system enable request for a result with code 100.
		// The radio itself is not switched directly.
		bt.setChecked(true);
		bt.getOnPreferenceClickListener().onPreferenceClick(bt);
		ShadowActivity.IntentForResult enable = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		assertEquals(100, enable.requestCode);

		// Logging off: an info dialog; logging on: the log screen.
		screen.findPreference("pref_show_log").getOnPreferenceClickListener().onPreferenceClick(null);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.network_log_disabled), shadowOf(info).getMessage().toString());
		// commit() writes synchronously, so the second click already reads the enabled flag.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_network_log", true).commit();
		screen.findPreference("pref_show_log").getOnPreferenceClickListener().onPreferenceClick(null);
		assertEquals(LogActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void connectivityWithoutBluetoothLeavesItsToggleOff() {
		// From here Robolectric reports no Bluetooth support to the activity created next.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ConnectivityActivity screen = Robolectric.setupActivity(ConnectivityActivity.class);
		CheckBoxPreference bt = (CheckBoxPreference) screen.btPowerPreference;
		// The user taps the Bluetooth row twice: on, then off again.
		PreferenceScreen root = screen.getPreferenceScreen();
		for (int tap = 0; tap < 2; tap++) {
			// The row is found by its position in the root adapter so that the tap goes through
			// PreferenceScreen.onItemClick. A real list tap takes that path, and it toggles the
			// checkbox before the listener runs.
			for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
				if (root.getRootAdapter().getItem(i) == bt) {
					root.onItemClick(null, null, i, i);
				}
			}
		}
		// With no Bluetooth support the box ends unchecked after both taps, and no enable request
		// is ever started.
		assertFalse(bt.isChecked());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
	}

	@Test
	public void networkLogKeepsEntriesPastTwoKilobytesAndCopiesThem() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_network_log", true).commit();
		for (int i = 0; i < 60; i++) {
			// Each entry is about 38 characters, so 60 entries come to roughly 2.3 KB, more than
			// the two kilobytes in the test name.
			NetworkLog.appendLog("entry number " + i + " with some padding text", context);
		}
		String text = NetworkLog.getLogText(context);
		// The log splits into 51 CRLF-separated pieces, fewer than the 60 entries appended, and
		// the newest entry is still among them.
		assertEquals(51, text.split("\r\n").length);
		assertTrue(text.contains("entry number 59 "));

		LogActivity log = Robolectric.setupActivity(LogActivity.class);
		// The log screen shows exactly the text that getLogText returns.
		assertEquals(text, ((TextView) log.findViewById(R.id.logTextView)).getText().toString());
		// The clipboard menu item puts the whole log text into the first item of the primary clip.
		shadowOf(log).clickMenuItem(R.id.menu_item_clipboard);
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertNotNull(cm.getPrimaryClip());
		assertEquals(text, cm.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
