package com.belrolix.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belrolix.AppTest;
import com.belrolix.R;
import com.belrolix.rechargeapp.MainActivity;
import com.belrolix.utility.Preference;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Exercises the profile and feedback screens of MainActivity against the test backend reached
 * through call. openAshasProfile stores a new user's details on the backend, opens drawer row 3
 * and waits until the name has loaded. pick drives the list dialogs opened by the gender arrow and
 * the question row. The tests cover loading, the blank check on each field, an update that returns
 * to OfferWall1, an update answered after another screen is shown, and sending a feedback query.
 */
public class ProfileFeedbackTest extends AppTest {

	/** Picks an item of the list dialog that the view's tap opens. */
	private static void pick(View opener, int item) {
		opener.performClick();
		// The latest dialog Robolectric saw is used, so the click must follow performClick before
		// any other dialog appears.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Opens the profile of a new user whose details the backend holds, once they have loaded. */
	private static MainActivity openAshasProfile() throws Exception {
		// The uid returned by registerUser keys the details stored on the backend.
		call("update_profile.php?uid=" + registerUser() + "&name=Asha&gender=Female&location=Pune&age=31");
		MainActivity main = startMain();
		View v = openRow(main, 3).getView();
		waitFor(() -> text(v, R.id.txtName).equals("Asha"));
		return main;
	}

	@Test
	public void profileLoadsChecksAndUpdates() throws Exception {
		MainActivity main = openAshasProfile();
		View v = shown(main).getView();
		assertEquals("31", text(v, R.id.txtAge));
		assertEquals("Pune", text(v, R.id.txtLocation));
		assertEquals("Female", text(v, R.id.txtGender));

		// Item 0 of the gender dialog is Male, replacing the loaded Female.
		pick(v.findViewById(R.id.imgArrowGender), 0);
		assertEquals("Male", text(v, R.id.txtGender));

		String[] fields = { "Name", "Age", "Location", "Gender" };
		int[] ids = { R.id.txtName, R.id.txtAge, R.id.txtLocation, R.id.txtGender };
		// One field is blanked per tap and restored afterwards, so each toast names only that
		// field, in the order of fields.
		for (int i = 0; i < ids.length; i++) {
			String kept = text(v, ids[i]);
			type(v, ids[i], "");
			v.findViewById(R.id.layUpdate).performClick();
			assertEquals(fields[i] + " cannot be left blank", ShadowToast.getTextOfLatestToast());
			type(v, ids[i], kept);
		}

		type(v, R.id.txtLocation, "Nashik");
		v.findViewById(R.id.layUpdate).performClick();
		waitFor(() -> shown(main) instanceof OfferWall1);
		assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast());
		// The backend's stored profile confirms the update sent both the edited location and the
		// gender picked earlier.
		JSONObject profile = call("display_profile.php?uid=" + Preference.getUid()).getJSONArray("user_profile").getJSONObject(0);
		assertEquals("Nashik", profile.getString("location"));
		assertEquals("Male", profile.getString("gender"));
	}

	@Test
	public void updateAnsweredAfterAnotherScreenOpenedLeavesItShown() throws Exception {
		MainActivity main = openAshasProfile();
		// The gathered runnables are released only after Feedback (row 6) is open, so the update's
		// answer arrives on another screen; Feedback must stay shown instead of a switch to the
		// offer wall.
		List<Runnable> held = holdRequests();
		shown(main).getView().findViewById(R.id.layUpdate).performClick();
		Fragment feedback = openRow(main, 6);
		release(held);
		waitFor(() -> "Your profile has been updated".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(feedback, shown(main));
	}

	@Test
	public void feedbackPicksAQuestionAndSendsTheMessage() throws Exception {
		registerUser();
		View v = openRow(startMain(), 6).getView();
		waitFor(() -> text(v, R.id.tvQuestion).equals("My offer was not credited"));
		pick(v.findViewById(R.id.rl_cuponCode_use_FAQ), 1);
		assertEquals("My recharge failed", text(v, R.id.tvQuestion));

		// Reset so the next assert sees only the toast this tap produces.
		ShadowToast.reset();
		v.findViewById(R.id.layRechargeNow).performClick();
		assertEquals("Please enter your query.", ShadowToast.getTextOfLatestToast());

		type(v, R.id.edittxt_Discribstion_FAQ, "Recharge to 9876543210 did not arrive");
		ShadowToast.reset();
		v.findViewById(R.id.layRechargeNow).performClick();
		waitFor(() -> "Thank you, your query has been sent".equals(ShadowToast.getTextOfLatestToast()));
	}
}
