package com.belrolix.rechargeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolix.AppTest;
import com.belrolix.R;
import com.belrolix.models.Model_Offers;
import com.belrolix.utility.Preference;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Covers the offer wall list, the Offer_Details screen for install, lead and click offers, and the
 * BrowserView that opens offer links. openDetails starts Offer_Details with a campaign id and
 * waits for the site name to load. takeOffer taps the action button, checks the confirmation
 * dialog's message and accepts it. Results are read from started intents, Preference's locked
 * packages, the alarm manager, the broadcast log, toasts and points.
 */
public class OfferTest extends AppTest {

	@Test
	public void offerWallPagesUpToNineAndOpensDetails() throws Exception {
		registerUser();
		MainActivity main = startMain();
		View wall = shown(main).getView();
		ListView list = (ListView) wall.findViewById(R.id.paging_list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		assertEquals("Refer a friend and earn Rs. 5 for each friend who joins", text(wall, R.id.tvAlertOffer));
		assertEquals(View.VISIBLE, wall.findViewById(R.id.layTop).getVisibility());

		// 20 offers come 2 a page; scrolling to the end asks for the next page until page 9.
		waitFor(() -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			return list.getAdapter().getCount() == 18;
		});
		// Further scrolls to the last row must not fetch a tenth page; each sleep gives a
		// background request time to finish before the count is read.
		for (int i = 0; i < 20; i++) {
			list.setSelection(17);
			waitFor(() -> true);
			Thread.sleep(50);
		}
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((Model_Offers) list.getAdapter().getItem(i)).getCompain_id());
		}
		assertEquals(18, ids.size());
		// Ids run 101 to 118 in order, so pages arrive in sequence without gaps or repeats.
		assertEquals("101", ids.get(0));
		assertEquals("118", ids.get(17));
		// Row 3 is campaign 104, the Rs. 15 install offer opened in the next test.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Rs. 15", text(row, R.id.tvAmount));
		assertEquals("Get Rs. 15 talktime", text(row, R.id.tvInfo));

		wall.findViewById(R.id.imgRefer).performClick();
		assertEquals("http://referral.example/app/refer.php", shadowOf(main).getNextStartedActivity().getDataString());
		// Position 1 is campaign 102, passed to Offer_Details as the campaign_id extra.
		list.performItemClick(null, 1, 1);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(Offer_Details.class.getName(), details.getComponent().getClassName());
		assertEquals("102", details.getStringExtra("campaign_id"));
	}

	private Offer_Details openDetails(String campaignId) throws Exception {
		Intent i = new Intent().putExtra("campaign_id", campaignId);
		Offer_Details details = Robolectric.buildActivity(Offer_Details.class, i).setup().get();
		waitFor(() -> text(details, R.id.tvSiteName).length() > 0);
		return details;
	}

	/**
	 * Reads a TextView's text straight from the activity, since Offer_Details has no fragment view
	 * to search.
	 */
	private static String text(Offer_Details details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	/** Taps the offer's button and accepts its dialog, which shows the offer's stitle. */
	private static void takeOffer(Offer_Details details, String stitle) {
		details.findViewById(R.id.rl_centerbelow_detailed).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(stitle, shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void installOfferRecordsThePackageStartsTheTrackerAndOpensTheBrowser() throws Exception {
		registerUser();
		earn("cpc", "103");
		startMain();
		Offer_Details details = openDetails("104");
		assertEquals("Rs. 15", text(details, R.id.tvAmount));
		// The wallet of 2 from cpc 103 plus the offer's 15 gives the 17.0 shown.
		assertEquals("Rs. 2.0  ", text(details, R.id.txtview_rupee_dashboard));
		assertEquals("Your total money in the wallet will be Rs. 17.0 after doing this action",
				text(details, R.id.txtBottomText_detailed));
		assertEquals("Install", text(details, R.id.tvInstalled));
		assertEquals("(News)", text(details, R.id.txtStatus_detailed));

		takeOffer(details, "Install the app from the store, open it and keep it for the days shown to earn.");
		// The package is locked with its day count "3", and one alarm is scheduled for the
		// tracker.
		assertTrue(Preference.getLockedApps(details).contains("com.example.newsbrief"));
		assertEquals("3", Preference.getPackageTime("com.example.newsbrief"));
		AlarmManager am = (AlarmManager) details.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		Intent browser = shadowOf(details).getNextStartedActivity();
		assertEquals(BrowserView.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://ads.example/offer/104", browser.getStringExtra("url"));
		assertEquals("com.example.newsbrief", browser.getStringExtra("pkg"));

		// Leaving the screen sends refreshwall, the first broadcast recorded.
		details.onBackPressed();
		assertEquals("android.sample.refreshwall", shadowOf(details.getApplication()).getBroadcastIntents()
				.get(0).getAction());
	}

	@Test
	public void installedAppOnlyShowsTheAlert() throws Exception {
		registerUser();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.quiznight";
		Offer_Details details = openDetails("101");
		// The package is installed after the screen loads but before the tap, so the check runs on
		// the tap.
		shadowOf(details.getPackageManager()).installPackage(installed);
		takeOffer(details, "Install the app from the store, open it and keep it for the days shown to earn.");
		assertEquals("Sorry, This app is already installed in your mobile",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// An installed app locks nothing and starts no browser.
		assertTrue(Preference.getLockedApps(details).isEmpty());
		assertEquals(null, shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void leadAndClickOffersOpenTheLinkAndCredit() throws Exception {
		registerUser();
		Offer_Details lead = openDetails("102");
		assertEquals("Start Now", text(lead, R.id.tvInstalled));
		takeOffer(lead, "Complete the sign up on the page that opens to earn.");
		assertEquals("http://ads.example/offer/102", shadowOf(lead).getNextStartedActivity().getDataString());
		// Lead 102 credits 8; click 107 then adds 3 for 11.
		toastFiveSecondsAfterTheCredit("Rs. 8 has been added to your wallet", 8);

		Offer_Details click = openDetails("107");
		assertEquals("Click & Earn Now", text(click, R.id.tvInstalled));
		takeOffer(click, "Open the page and browse it to earn.");
		assertEquals("http://ads.example/offer/107", shadowOf(click).getNextStartedActivity().getDataString());
		toastFiveSecondsAfterTheCredit("Rs. 3 has been added to your wallet", 11);
	}

	/** The credit's answer holds up nothing: its toast waits on the clock, not on the screen. */
	private static void toastFiveSecondsAfterTheCredit(String toast, int points) throws Exception {
		// Points must first reach the total; twenty 50 ms pauses with the looper idle then show no
		// toast yet, and only advancing the looper clock five seconds brings it.
		waitFor(() -> points() == points);
		for (int i = 0; i < 20; i++) {
			waitFor(() -> true);
			Thread.sleep(50);
		}
		assertNotEquals(toast, ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browserLoadsTheUrlAndSendsStoreLinksToTheStorePage() {
		Intent i = new Intent().putExtra("url", "http://ads.example/offer/104").putExtra("pkg", "com.example.newsbrief");
		BrowserView browser = Robolectric.buildActivity(BrowserView.class, i).setup().get();
		WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://ads.example/offer/104", shadowOf(web).getLastLoadedUrl());
		// Ordinary links stay in the WebView and the browser keeps running.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.example/next"));
		assertFalse(browser.isFinishing());
		// A Play Store link opens a market link for the pkg extra, not for the id in the link, and
		// the browser finishes.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"https://play.google.com/store/apps/details?id=x"));
		assertEquals("market://details?id=com.example.newsbrief",
				shadowOf(browser).getNextStartedActivity().getDataString());
		assertTrue(browser.isFinishing());
	}
}
