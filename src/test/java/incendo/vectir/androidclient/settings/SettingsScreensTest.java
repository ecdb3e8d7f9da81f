/*
 * Robolectric tests for the settings screens and SettingsStorage. They check that each preference
 * key is present with the right widget type and default value. They also cover the cache screen's
 * usage summary and delete confirmation, settings files larger than 1 KB, and the slider
 * preference's stored fraction and summary. Preferences are read through the app's default
 * SharedPreferences. Clicks go through the root PreferenceScreen's adapter, as a tap on the list
 * would.
 */
package incendo.vectir.androidclient.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.SeekBar;
import android.widget.TextView;

import incendo.vectir.androidclient.MainActivity;
import incendo.vectir.androidclient.R;
import incendo.vectir.network.model.DeviceInfo;

import java.util.UUID;

import net.lantavik.android.preference.SliderPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each test starts with empty preferences and storage, so defaults are the values the screens fill
 * in themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Settings are reached from MainActivity. It starts them for result code 4 only after the EULA
	 * flag is set.
	 */
	private SettingsActivity openSettingsFromMain() {
		prefs.edit().putBoolean("eulaAccepted", true).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_main_settings).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4, started.requestCode);
		return Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
	}

	/** Keys of one screen with the type and default value their readers use. */
	private static void assertOnScreen(PreferenceActivity screen, Object... keyAndDefault) {
		for (int i = 0; i < keyAndDefault.length; i += 2) {
			Preference p = screen.findPreference((String) keyAndDefault[i]);
			Object expected = keyAndDefault[i + 1];
			if (expected instanceof Boolean) {
				assertEquals(p.getKey(), expected, ((CheckBoxPreference) p).isChecked());
			} else if (expected instanceof String) {
				assertEquals(p.getKey(), expected, ((ListPreference) p).getValue());
			} else {
				assertTrue(p.getKey(), p instanceof SliderPreference);
				assertEquals(p.getKey(), (Float) expected, screen.getPreferenceManager().getSharedPreferences().getFloat(p.getKey(), -1f), 0f);
			}
		}
	}

	/**
	 * Finds the preference's position in the root adapter and calls onItemClick there, as a tap on
	 * the list does. A key that is not at the top level is never clicked.
	 */
	private static void click(PreferenceActivity screen, String key) {
		PreferenceScreen root = screen.getPreferenceScreen();
		for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
			if (root.getRootAdapter().getItem(i) == screen.findPreference(key)) {
				root.onItemClick(null, null, i, i);
			}
		}
		// Runs the dialogs and other work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void generalSettingsHoldEveryKeyTheAppReads() {
		SettingsActivity settings = openSettingsFromMain();
		assertEquals(settings.getString(R.string.settings), ((TextView) settings.findViewById(R.id.txtViewActivityHdr)).getText().toString());
		// Outside footer mode the navigation-bar option is removed, the full-screen one stays.
		assertNull(settings.findPreference("pref_bb_navbar"));
		assertOnScreen(settings, "pref_fullscreen_remotes", false, "pref_layout", "0", "pref_stay_connected", false,
				"pref_auto_reconnect", true, "pref_background_disconnect_time", "180", "pref_lockscreen_widgets", true,
				"pref_prevent_sleep", false, "pref_haptic_feedback", false, "pref_audible_feedback", false,
				"pref_closemenu_oncommand", false, "pref_fb_context_menu", false, "pref_standard_context_menu", false,
				"pref_autoload_remote", false, "pref_network_log", false);
		// The cache entry opens CacheSettingsActivity through its own intent, not through a click
		// handler.
		Intent cache = settings.findPreference("pref_cache_settings").getIntent();
		assertEquals(CacheSettingsActivity.class.getName(), cache.getComponent().getClassName());
	}

	@Test
	public void mouseAndDesktopSettingsHoldTheirKeys() {
		MouseSettingsActivity mouse = Robolectric.setupActivity(MouseSettingsActivity.class);
		assertEquals(mouse.getString(R.string.pref_mouse_settings), ((TextView) mouse.findViewById(R.id.txtViewActivityHdr)).getText().toString());
		assertOnScreen(mouse, "pref_cursor_sensitivity", 0.5f, "pref_scroll_sensitivity", 0.5f, "pref_pointer_held_delay", 0.5f,
				"pref_cursor_command_rate", 1.0f, "pref_desktop_cursor_sensitivity", 0.2f, "pref_desktop_zoom_sensitivity", 0.5f,
				"pref_fast_mouse", true, "pref_desktop_long_press_mode", "0", "pref_mouse_cursor_color", "0",
				"pref_mouse_cursor_size", "1");
		DesktopSettingsActivity desktop = Robolectric.setupActivity(DesktopSettingsActivity.class);
		assertOnScreen(desktop, "pref_desktop_mode", "0", "pref_desktop_fps", 0.3f, "pref_desktop_hide_cursor", false,
				"pref_desktop_center_cursor", true, "pref_desktop_reduce_bt_quality", false, "pref_desktop_menubutton_fade", false);
	}

	@Test
	public void cacheSettingsShowUsageAndDeleteAfterConfirming() {
		// 1572864 bytes is 1.5 × 1048576, so the summary reads 1.5MB. String.format uses the
		// default locale for the decimal sign.
		prefs.edit().putLong("pref_cache_usage", 1572864L).putInt("pref_cached_profiles", 3).commit();
		DeviceInfo server = new DeviceInfo();
		server.deviceUuid = UUID.randomUUID();
		// A stored server shows that deleting the cache also clears saved servers.
		SettingsStorage.saveServer(server, app);

		Intent intent = openSettingsFromMain().findPreference("pref_cache_settings").getIntent();
		CacheSettingsActivity cache = Robolectric.buildActivity(CacheSettingsActivity.class, intent).setup().get();
		assertEquals(String.format("%.1fMB", 1.5), cache.findPreference("pref_cache_usage").getSummary().toString());
		assertEquals("3", cache.findPreference("pref_cached_profiles").getSummary().toString());
		assertOnScreen(cache, "pref_max_cache_memory", 0.3f);

		// The delete entry asks for confirmation first. Usage and profile count drop to zero only
		// after the positive button.
		click(cache, "pref_delete_cache");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cache.getString(R.string.delete_cache_confirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SettingsStorage.loadServers(app).isEmpty());
		assertEquals(String.format("%.1fMB", 0.0), cache.findPreference("pref_cache_usage").getSummary().toString());
		assertEquals("0", cache.findPreference("pref_cached_profiles").getSummary().toString());
	}

	@Test
	public void settingsPastOneKilobyteAreAllKept() {
		// Each of the 25 entries adds about 30 characters, so the file grows past 1024 bytes and
		// every value must still read back.
		for (int i = 0; i < 25; i++) {
			SettingsStorage.putSetting("setting" + i, "value of setting " + i, app);
		}
		assertTrue(app.getFileStreamPath("vectir_settings").length() > 1024);
		for (int i = 0; i < 25; i++) {
			assertEquals("value of setting " + i, SettingsStorage.getSetting("setting" + i, app));
		}
	}

	@Test
	public void sliderStoresAFractionAndShowsListOrRangeSummary() {
		// The slider library's resource ids must equal the app's, or the slider would not find its
		// layout and SeekBar in the app's resources.
		assertEquals(R.layout.slider_preference_dialog, net.lantavik.android.preference.R.layout.slider_preference_dialog);
		assertEquals(R.id.slider, net.lantavik.android.preference.R.id.slider);
		MouseSettingsActivity mouse = Robolectric.setupActivity(MouseSettingsActivity.class);
		Preference cursor = mouse.findPreference("pref_cursor_sensitivity");
		assertEquals("Medium", cursor.getSummary().toString());

		click(mouse, "pref_cursor_sensitivity");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar bar = dialog.findViewById(R.id.slider);
		// The bar runs from 0 to 10000, so the stored 0.5 shows as 5000.
		assertEquals(10000, bar.getMax());
		assertEquals(5000, bar.getProgress());
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 9500, true);
		// Moving to 9500 and then cancelling keeps the stored 0.5.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.5f, prefs.getFloat("pref_cursor_sensitivity", -1f), 0f);

		click(mouse, "pref_cursor_sensitivity");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		bar = dialog.findViewById(R.id.slider);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 9500, true);
		// The positive button stores 9500 / 10000 = 0.95. The summary then reads "Very high".
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.95f, prefs.getFloat("pref_cursor_sensitivity", -1f), 1e-6f);
		assertEquals("Very high", cursor.getSummary().toString());

		CacheSettingsActivity cache = Robolectric.setupActivity(CacheSettingsActivity.class);
		// The cache limit uses a range summary with an " MB" suffix, unlike the cursor slider's
		// list of names.
		assertEquals(String.format("%.1f", 3.0) + " MB", cache.findPreference("pref_max_cache_memory").getSummary().toString());
	}
}
