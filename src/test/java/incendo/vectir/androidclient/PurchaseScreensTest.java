/*
 * Robolectric tests for IapActivity and the screens that lead to it, checked through the intents
 * each one starts and the page IapActivity shows. IapActivity is built from whatever intent the
 * caller started, so the page test follows the real button or link. The purchase test runs a paid
 * order through the InAppBillingService stub and then waits on the main looper for the licence
 * page.
 */
package incendo.vectir.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {

	/**
	 * Builds IapActivity with the given intent and runs it through setup, so its first page is
	 * already chosen when this returns.
	 */
	private static IapActivity open(Intent intent) {
		return Robolectric.buildActivity(IapActivity.class, intent).setup().get();
	}

	/**
	 * Pages are counted from 1: displayed child 0 is page 1, so the result can be compared
	 * directly with the IapActivity.PAGE_ constants.
	 */
	private static int page(IapActivity iap) {
		return ((ViewFlipper) iap.findViewById(R.id.flipper_iap)).getDisplayedChild() + 1;
	}

	/**
	 * Takes the next started intent from the shadow, so successive calls see successive launches.
	 */
	private static Intent next(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensOnThePageItsCallerNames() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		about.findViewById(R.id.btnBuyFullVersion).performClick();
		assertEquals(IapActivity.PAGE_BUY, page(open(next(about))));

		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		android.webkit.WebView web = help.findViewById(R.id.webview_help);
		// The help link is passed to the WebView client as a tap would pass it, and the intent
		// this produces opens the instructions page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://iap_activity.install");
		assertEquals(IapActivity.PAGE_INSTRUCTIONS, page(open(next(help))));

		// The profile list's unlock/register item names no page.
		assertEquals(IapActivity.PAGE_BUY, page(open(new Intent(about, IapActivity.class))));
	}

	@Test
	public void buyPageShowsPricesAndPurchaseRunsToTheLicenceServer() throws InterruptedException {
		// The buy buttons' labels are expected to come from IapActivity.formatLabel, which
		// combines a string resource with a price.
		IapActivity iap = open(new Intent().putExtra("startPage", 1));
		Button buy1 = iap.findViewById(R.id.btn_buy_x1);
		assertEquals(IapActivity.formatLabel(iap.getString(R.string.buy_1_computer_license), "$9.99"), buy1.getText().toString());
		assertTrue(((Button) iap.findViewById(R.id.btn_buy_x5)).getText().toString().endsWith("$39.99"));

		buy1.performClick();
		// This purchase runs before the billing stub is told to answer, so the test expects an
		// alert whose message starts with the purchase error text and a colon.
		String error = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(error, error.startsWith(iap.getString(R.string.iap_purchase_error) + ": "));

		Settings.Secure.putString(iap.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// An ANDROID_ID and a paid answer with an order number are set before the second purchase,
		// and the order number appears on iap.orderNumber as soon as the click returns.
		InAppBillingService.answerPaid("GPA.0001");
		iap.findViewById(R.id.btn_buy_x2).performClick();
		assertEquals("GPA.0001", iap.orderNumber);
		// The test sleeps and drains the main looper until the licence page shows: at most 250
		// rounds of 20 ms, about five seconds, before the assert below fails.
		for (int i = 0; i < 250 && page(iap) != IapActivity.PAGE_LICENSE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(IapActivity.PAGE_LICENSE, page(iap));
		assertTrue(((TextView) iap.findViewById(R.id.txtView_license_code)).getText().toString().contains("103"));

		// Both licence buttons reuse the stored order number. The request mail adds the server
		// error code, while the help mail holds only the order line and a blank line.
		iap.findViewById(R.id.btn_license_request).performClick();
		String body = next(iap).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Order number: GPA.0001") && body.contains("Server error code: 103"));
		iap.findViewById(R.id.btn_iap_license_help).performClick();
		assertEquals("Order number: GPA.0001\n\n", next(iap).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void formAndInstructionPagesAndTheirLinks() {
		IapActivity iap = open(new Intent().putExtra("startPage", 1));
		iap.findViewById(R.id.btn_iap_other_options).performClick();
		assertEquals(IapActivity.PAGE_FORM, page(iap));
		iap.findViewById(R.id.btn_iap_website).performClick();
		assertEquals("http://www.shop.example/purchase/mobile/", next(iap).getDataString());
		iap.findViewById(R.id.btn_iap_register).performClick();
		assertEquals("http://www.company.example/support/register/", next(iap).getDataString());

		iap.findViewById(R.id.btn_iap_instructions).performClick();
		assertEquals(IapActivity.PAGE_INSTRUCTIONS, page(iap));
		iap.findViewById(R.id.btn_iap_license_help).performClick();
		Intent mail = next(iap);
		assertEquals("mailto:support@company.example", mail.getDataString());
		// With no order made, the help mail from the instructions page has empty text instead of
		// an order line.
		assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void freeUpgradeLinksAndGiveawayMail() {
		FreeUpgradeActivity upgrade = Robolectric.setupActivity(FreeUpgradeActivity.class);
		upgrade.findViewById(R.id.textview_facebook).performClick();
		assertEquals("https://facebook.example/company", next(upgrade).getDataString());
		upgrade.findViewById(R.id.textview_twitter).performClick();
		assertEquals("https://twitter.example/company", next(upgrade).getDataString());
		upgrade.findViewById(R.id.textview_giveaway_email).performClick();
		Intent mail = next(upgrade);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Vectir Android Giveaway", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void registerAndUnlockScreensOpenPurchaseAndRating() {
		RegisterServerActivity register = Robolectric.setupActivity(RegisterServerActivity.class);
		register.findViewById(R.id.btn_register_purchase).performClick();
		assertEquals("http://www.app-vendor.example/purchase/mobile/", next(register).getDataString());

		UnlockFeaturesActivity unlock = Robolectric.setupActivity(UnlockFeaturesActivity.class);
		unlock.findViewById(R.id.btn_unlock_purchase).performClick();
		assertEquals("http://www.app-vendor.example/purchase/mobile/", next(unlock).getDataString());
		unlock.findViewById(R.id.btn_unlock_rate_app).performClick();
		// Rating from the unlock screen opens the store details page for this package and also
		// sets appRated, the same flag that MainActivity's rate button sets.
		assertTrue(next(unlock).getDataString().endsWith("details?id=incendo.vectir.androidclient"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(unlock).getBoolean("appRated", false));
	}
}
