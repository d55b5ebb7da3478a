package com.belrolix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolix.AppTest;
import com.belrolix.R;
import com.belrolix.models.DataStorage;
import com.belrolix.models.Model_History_Debit;
import com.belrolix.rechargeapp.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Exercises the recharge wallet and its history screens through MainActivity's drawer, with
 * credits earned on the test backend before the activity starts. openWallet opens row 1 and waits
 * for the operator and circle to load, and recharge taps the button and returns the latest toast.
 * earnTwenty posts three earnings worth 20, since a recharge of 12 leaves 8. list reaches the
 * ListView of one history page through the tag FragmentPagerAdapter gives it, so that page must
 * already exist. Tests cover recharging, the validation order, history content, paging after an
 * offline attempt, receivers across a restart and the debit row states.
 */
public class WalletTest extends AppTest {

	private Wallet openWallet(MainActivity main) throws Exception {
		Wallet wallet = (Wallet) openRow(main, 1);
		View v = wallet.getView();
		waitFor(() -> text(v, R.id.txtCircle).equals("Airtel") && text(v, R.id.txtRegion).equals("Delhi NCR"));
		return wallet;
	}

	/** Taps Recharge Now and returns the toast it leads to, if any. */
	private static String recharge(View v) {
		// Reset first, so null comes back when the tap shows no toast.
		ShadowToast.reset();
		v.findViewById(R.id.layRechargeNow).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void earnTwenty() throws Exception {
		earn("cpl", "102");
		earn("cpl", "106");
		earn("cpc", "103");
	}

	@Test
	public void rechargeTakesTheAmountAndHistoryOpens() throws Exception {
		String uid = registerUser();
		earnTwenty();
		MainActivity main = startMain();
		View v = openWallet(main).getView();

		v.findViewById(R.id.tvSelf).performClick();
		// tvSelf puts the user's uid into the number field, and tvOther empties it.
		assertEquals(uid, text(v, R.id.txtNumber));
		v.findViewById(R.id.tvOther).performClick();
		assertEquals("", text(v, R.id.txtNumber));

		type(v, R.id.txtNumber, "9876543210");
		type(v, R.id.txtAmount, "12");
		recharge(v);
		// 20 minus 12 leaves 8; the wait covers the recharge answering in the background.
		waitFor(() -> DataStorage.getWalletAmount() == 8f);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recharge of Rs. 12 to 9876543210 is successful"));
		// The amount is cleared only on success; the failed recharge in the validation test keeps
		// it.
		assertEquals("", text(v, R.id.txtAmount));
		assertEquals(8, points());

		v.findViewById(R.id.layHistory).performClick();
		waitFor(() -> shown(main) instanceof Wallet_History);
	}

	@Test
	public void rechargeAnsweredAfterTheHistoryOpenedStillLands() throws Exception {
		registerUser();
		earnTwenty();
		MainActivity main = startMain();
		View v = openWallet(main).getView();
		type(v, R.id.txtNumber, "9876543210");
		type(v, R.id.txtAmount, "12");
		// The recharge answer is held while History opens, so it lands after Wallet has been
		// replaced; points of 8 show it was still applied.
		List<Runnable> held = holdRequests();
		recharge(v);
		v.findViewById(R.id.layHistory).performClick();
		waitFor(() -> shown(main) instanceof Wallet_History);
		release(held);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Recharge of Rs. 12"));
		assertEquals(8, points());
	}

	@Test
	public void validateNamesTheFirstProblemInOrder() throws Exception {
		registerUser();
		earn("cpl", "106");
		Wallet wallet = openWallet(startMain());
		View v = wallet.getView();
		// Each step fixes the previous problem, so the messages show the order of checks: amount,
		// operator, circle, number present, minimum 10, valid number, then credits.
		assertEquals("please enter recharge amount", recharge(v));
		type(v, R.id.txtAmount, "5");
		// Validation reads these fields directly, so blanking them tests each check without the
		// operator and circle pickers.
		wallet.currentOpCode = "";
		assertEquals("please select operator", recharge(v));
		wallet.currentOpCode = "AT";
		wallet.currentRegionCode = "";
		assertEquals("please select circle", recharge(v));
		wallet.currentRegionCode = "DL";
		assertEquals("please select mobile number", recharge(v));
		type(v, R.id.txtNumber, "98765");
		// With amount 5 and a five-digit number both wrong, the amount message wins, so the
		// minimum is checked before the number.
		assertEquals("please enter amount Rs. 10 or  more", recharge(v));
		type(v, R.id.txtAmount, "10");
		assertEquals("please enter a valid mobile number", recharge(v));
		type(v, R.id.txtNumber, "9876543210");
		type(v, R.id.txtAmount, "11");
		// The balance here is 10 from cpl 106 (points stay 10 below), so 11 is refused before any
		// request.
		assertEquals("insufficient credits", recharge(v));

		// An operator that the backend does not know fails, and its message is shown.
		wallet.currentOpCode = "XX";
		type(v, R.id.txtAmount, "10");
		recharge(v);
		// The order number ending the message changes each run, so its digits and closing
		// parenthesis are stripped before comparing.
		waitFor(() -> "Recharge failed: unknown operator (order ORD".equals(
				String.valueOf(ShadowToast.getTextOfLatestToast()).replaceAll("\\d+\\)$", "")));
		assertEquals("10", text(v, R.id.txtAmount));
		// A failed recharge keeps the amount in its field and takes no credits.
		assertEquals(10, points());
	}

	@Test
	public void historyShowsBalanceCreditsAndDebits() throws Exception {
		String uid = registerUser();
		earnTwenty();
		call("new_debit_user.php?uid=" + uid + "&phone=9876543210&optcode=AT&debit_amoount=10");
		// The AT debit succeeds and the XX one fails, so 20 minus 10 leaves the Rs. 10.0 shown
		// below.
		call("new_debit_user.php?uid=" + uid + "&phone=9123456780&optcode=XX&debit_amoount=10");
		MainActivity main = startMain();
		Wallet_History history = (Wallet_History) openRow(main, 2);
		View v = history.getView();
		assertEquals("Rs. 10.0", text(v, R.id.tvAmount));

		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		assertEquals("CREDIT", pager.getAdapter().getPageTitle(0));
		ListView credits = list(history, 0);
		// Three credits from earnTwenty; row 0 holds the newest, the cpc 103 earning of Rs. 2.
		waitFor(() -> credits.getAdapter() != null && credits.getAdapter().getCount() == 3);
		View newest = credits.getAdapter().getView(0, null, credits);
		assertEquals("Rs. 2", text(newest, R.id.tvAmount));
		assertEquals("traveldeals", text(newest, R.id.tvCategory));

		pager.setCurrentItem(1);
		ListView debits = list(history, 1);
		waitFor(() -> debits.getAdapter() != null && debits.getAdapter().getCount() == 2);
		// Debits come newest first, so the failed XX debit is row 0 and the successful AT one is
		// row 1.
		View fail = debits.getAdapter().getView(0, null, debits);
		assertEquals("Fail", text(fail, R.id.tvSuccessFail));
		assertEquals("RETRY", text(fail, R.id.tvRetry));
		assertEquals("9123456780", text(fail, R.id.tvMobileNumber));
		View success = debits.getAdapter().getView(1, null, debits);
		assertEquals("Success", text(success, R.id.tvSuccessFail));
		assertEquals("REPEAT", text(success, R.id.tvRetry));

		// Adding 3 and sending amountupdate moves the header from 10.0 to 13.0 without reopening
		// the screen.
		DataStorage.addWalletAmount(3);
		main.sendBroadcast(new Intent("android.sample.amountupdate"));
		waitFor(() -> text(v, R.id.tvAmount).equals("Rs. 13.0"));

		// Both a row's repeat button and the page's recharge button lead back to Wallet.
		success.findViewById(R.id.layRetry).performClick();
		waitFor(() -> shown(main) instanceof Wallet);
		((Wallet_History) openRow(main, 2)).getView().findViewById(R.id.layRecharge).performClick();
		waitFor(() -> shown(main) instanceof Wallet);
	}

	@Test
	public void historyPagesOnAfterAnOfflineTryAndListensOnceAcrossStops() throws Exception {
		registerUser();
		earnTwenty();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		waitFor(() -> DataStorage.getUserDetails() != null);
		waitForOfferWall(main);
		List<Runnable> held = holdRequests();
		Wallet_History history = (Wallet_History) openRow(main, 2);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The network goes off before the held requests are released, so the first page loads but
		// the request for the next page runs offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		release(held);
		ListView credits = list(history, 0);
		// The first page of two fills the list, which then asks for the next one offline.
		waitFor(() -> credits.getAdapter() != null && credits.getAdapter().getCount() == 2);
		// Repeated scrolls to the last row while offline must not add rows; the count is checked
		// only once back online.
		for (int i = 0; i < 5; i++) {
			credits.setSelection(1);
			waitFor(() -> true);
		}
		shadowOf(cm).setActiveNetworkInfo(online);
		// Back online, the same scroll fetches the next page and the count reaches 3.
		waitFor(() -> {
			credits.setSelection(1);
			return credits.getAdapter().getCount() == 3;
		});

		Intent update = new Intent("android.sample.amountupdate");
		// Receivers for amountupdate are counted before a full stop and restart; equal counts mean
		// the restart adds no second registration.
		int receivers = shadowOf(main.getApplication()).getReceiversForIntent(update).size();
		controller.pause().stop().restart().start().resume();
		assertEquals(receivers, shadowOf(main.getApplication()).getReceiversForIntent(update).size());
	}

	private static ListView list(Wallet_History history, int page) {
		// FragmentPagerAdapter tags pages android:switcher:<pager id>:<position>, and
		// findFragmentByTag returns null for a page not yet created.
		return (ListView) history.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView()
				.findViewById(R.id.paging_list_view);
	}

	@Test
	public void debitRowsShowSuccessFailAndPending() throws Exception {
		registerUser();
		Wallet_History history = (Wallet_History) openRow(startMain(), 2);
		DebitFragment debit = (DebitFragment) history.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		// An inner Adapter built on the DebitFragment lets rows come from hand-made models without
		// the backend.
		DebitFragment.Adapter adapter = debit.new Adapter();
		// Status "1" shows Success, "0" Fail and "2" Pending, as the labels below check.
		String[] statuses = { "1", "0", "2" };
		Model_History_Debit[] rows = new Model_History_Debit[3];
		for (int i = 0; i < 3; i++) {
			rows[i] = new Model_History_Debit();
			rows[i].setStatus(statuses[i]);
		}
		adapter.addMoreItems(Arrays.asList(rows));
		int[] icons = { R.drawable.tick, R.drawable.fail };
		String[] labels = { "Success", "Fail", "Pending" };
		// Pending is red like Fail but hides its icon and its retry button.
		int[] colors = { R.color.green, R.color.red, R.color.red };
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, null);
			assertEquals(labels[i], text(row, R.id.tvSuccessFail));
			assertEquals(debit.getResources().getColor(colors[i]),
					((TextView) row.findViewById(R.id.tvSuccessFail)).getCurrentTextColor());
			ImageView icon = (ImageView) row.findViewById(R.id.imgSuccessFail);
			if (i < 2) {
				assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
				assertEquals(View.VISIBLE, row.findViewById(R.id.layRetry).getVisibility());
			} else {
				assertEquals(View.INVISIBLE, icon.getVisibility());
				assertEquals(View.INVISIBLE, row.findViewById(R.id.layRetry).getVisibility());
			}
		}
	}
}
