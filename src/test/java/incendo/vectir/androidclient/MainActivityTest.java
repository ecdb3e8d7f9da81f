/*
 * Robolectric tests that drive MainActivity through its buttons and dialogs and check the effects
 * in the default shared preferences, the view flipper and the intents recorded by the activity
 * shadow. Each test writes its preferences before setting up the activity, because eulaAccepted
 * selects the flipper child and connectCounter together with appRated decide whether the rating
 * dialog opens. The Open button also depends on application state: the connection set on
 * VectirApplication and a server saved through SettingsStorage.
 */
package incendo.vectir.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import incendo.vectir.androidclient.profiles.SelectProfileActivity;
import incendo.vectir.androidclient.servers.ServersActivity;
import incendo.vectir.androidclient.settings.SettingsActivity;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.model.DeviceInfo;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Reads the same default preferences the activity uses, through the application context, so
	 * values written here are seen by the next setupActivity call.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void eulaIsAcceptedOnceThenSkipped() {
		MainActivity first = Robolectric.setupActivity(MainActivity.class);
		assertEquals(0, first.mainFlipper.getDisplayedChild());
		first.findViewById(R.id.btn_eula_accept).performClick();
		assertTrue(prefs().getBoolean("eulaAccepted", false));
		assertEquals(1, first.mainFlipper.getDisplayedChild());

		// This activity is built from scratch, and it starts on child 1 only because the first
		// activity's button persisted eulaAccepted.
		MainActivity next = Robolectric.setupActivity(MainActivity.class);
		assertEquals(1, next.mainFlipper.getDisplayedChild());
	}

	@Test
	public void mainButtonsOpenTheirScreens() {
		prefs().edit().putBoolean("eulaAccepted", true).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity shadow = shadowOf(main);

		main.findViewById(R.id.btn_main_help).performClick();
		assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_main_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_main_settings).performClick();
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Settings and connectivity are both started for a result, and the test pins their request
		// codes at 4 and 5.
		assertEquals(4, settings.requestCode);
		main.findViewById(R.id.btn_main_connectivity).performClick();
		// For connectivity only the request code is checked, not the class that was started.
		assertEquals(5, shadow.getNextStartedActivityForResult().requestCode);

		// No saved server: Open goes to the server list, which searches while it is empty.
		main.findViewById(R.id.btn_main_open).performClick();
		ShadowActivity.IntentForResult servers = shadow.getNextStartedActivityForResult();
		assertEquals(ServersActivity.class.getName(), servers.intent.getComponent().getClassName());
		assertTrue(servers.intent.getBooleanExtra("startSearch", false));

		// The list's Connect (result 2) opens the chosen server's profile list.
		DeviceInfo chosen = new DeviceInfo();
		chosen.deviceUuid = UUID.randomUUID();
		((VectirApplication) main.getApplication()).setConnection(chosen);
		// The chosen server is placed on the application before result code 2 is delivered, and
		// the test then expects its UUID string as the serverId extra of the profile screen.
		shadow.receiveResult(servers.intent, 2, null);
		Intent profiles = shadow.getNextStartedActivity();
		assertEquals(SelectProfileActivity.class.getName(), profiles.getComponent().getClassName());
		assertEquals(chosen.deviceUuid.toString(), profiles.getStringExtra("serverId"));

		// With a default server, Open goes straight to its profile list.
		SettingsStorage.saveServer(chosen, main);
		main.findViewById(R.id.btn_main_open).performClick();
		assertEquals(chosen.deviceUuid.toString(), shadow.getNextStartedActivity().getStringExtra("serverId"));
	}

	@Test
	public void rateDialogFollowsTheConnectCounter() {
		// Setting connectCounter straight to MainActivity.RATE_APP_CONNECTIONS makes the dialog
		// open during setup without any real connections.
		prefs().edit().putBoolean("eulaAccepted", true).putInt("connectCounter", MainActivity.RATE_APP_CONNECTIONS).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_rate_later).performClick();
		assertFalse(dialog.isShowing());
		// The default of -1 distinguishes a counter reset to 0 from a missing key.
		assertEquals(0, prefs().getInt("connectCounter", -1));

		prefs().edit().putInt("connectCounter", MainActivity.RATE_APP_CONNECTIONS).commit();
		Robolectric.setupActivity(MainActivity.class);
		View rate = ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate_app);
		rate.performClick();
		assertTrue(prefs().getBoolean("appRated", false));
		// The store intent is read from the application's shadow, not from an activity's shadow.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());

		// Once rated, the dialog is not offered again.
		Dialog before = ShadowDialog.getLatestDialog();
		Robolectric.setupActivity(MainActivity.class);
		// Getting the same dialog object back after this setup means the third launch, with
		// appRated set, opened no new dialog.
		assertEquals(before, ShadowDialog.getLatestDialog());
	}
}
