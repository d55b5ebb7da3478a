package com.belrolix.rechargeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.belrolix.AppTest;
import com.belrolix.R;
import com.belrolix.fragments.Feedback;
import com.belrolix.fragments.MyProfile;
import com.belrolix.fragments.OfferWall1;
import com.belrolix.fragments.ReferToEarnFragment;
import com.belrolix.fragments.ShareToEarnFragment;
import com.belrolix.fragments.Wallet;
import com.belrolix.fragments.Wallet_History;
import com.belrolix.models.DataStorage;
import com.belrolix.server.ConnectingWeb;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks MainActivity's drawer navigation, its two refresh broadcasts and the refer and share
 * screens. Rows 0 to 6 open the fragments listed in screens, and rows 7 and 8 start activities
 * whose data is the about and FAQ URLs. The wallet amount in DataStorage follows the refreshwall
 * and amountupdate broadcasts. One test releases held startup requests after the wallet is open,
 * to check that the late answers leave the shown screen alone.
 */
public class MainActivityTest extends AppTest {

	@Test
	public void drawerOpensEachScreenAndWalletFollowsTheBroadcasts() throws Exception {
		registerUser();
		earn("cpc", "103");
		MainActivity main = startMain();
		assertTrue(shown(main) instanceof OfferWall1);
		// The single cpc 103 earning makes 2, and 10 is the minimum recharge.
		assertEquals(2f, DataStorage.getWalletAmount(), 0);
		assertEquals(10, DataStorage.getMinRechargeLimit());

		Class<?>[] screens = { OfferWall1.class, Wallet.class, Wallet_History.class, MyProfile.class,
				ReferToEarnFragment.class, ShareToEarnFragment.class, Feedback.class };
		// row % 7 runs 1 to 6 and then 0, so every row is visited once and the offer wall comes
		// last.
		for (int row = 1; row <= screens.length; row++) {
			assertEquals(screens[row % screens.length], openRow(main, row % screens.length).getClass());
		}
		waitForOfferWall(main);
		openRow(main, 7);
		assertEquals(ConnectingWeb.URL_ABOUT_US, shadowOf(main).getNextStartedActivity().getDataString());
		openRow(main, 8);
		assertEquals(ConnectingWeb.URL_FAQ, shadowOf(main).getNextStartedActivity().getDataString());

		// cpl 102 adds 8 (2 to 10), picked up through refreshwall; cpc 107 then adds 3 (10 to 13)
		// through amountupdate.
		earn("cpl", "102");
		main.sendBroadcast(new Intent("android.sample.refreshwall"));
		waitFor(() -> DataStorage.getWalletAmount() == 10f);
		earn("cpc", "107");
		main.sendBroadcast(new Intent("android.sample.amountupdate"));
		waitFor(() -> DataStorage.getWalletAmount() == 13f);
	}

	@Test
	public void offersAnsweredAfterTheWalletOpenedCrashNothing() throws Exception {
		registerUser();
		List<Runnable> held = holdRequests();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wallet opens before the held user and offer requests are answered.
		Fragment wallet = openRow(main, 1);
		release(held);
		waitFor(() -> DataStorage.getUserDetails() != null && DataStorage.getOfferList() != null);
		assertEquals(wallet, shown(main));
	}

	@Test
	public void referSharesTheMessageWithTheUid() throws Exception {
		String uid = registerUser();
		MainActivity main = startMain();
		// Row 4 is refer-to-earn; the shared text ends with the user's uid.
		openRow(main, 4).getView().findViewById(R.id.imgWhatsApp).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.email_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.email_msg) + uid, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareLoadsTheReferralPageOfTheUid() throws Exception {
		String uid = registerUser();
		MainActivity main = startMain();
		WebView web = (WebView) openRow(main, 5).getView().findViewById(R.id.webview);
		// Row 5 loads the referral page for this uid.
		assertEquals("https://referral.example/app/refer.php?ref_id=" + uid, shadowOf(web).getLastLoadedUrl());
	}
}
