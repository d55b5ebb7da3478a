package com.belrolix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belrolix.AppTest;
import com.belrolix.adapters.Adapter_Offers;
import com.belrolix.adapters.Adapter_Operator;
import com.belrolix.adapters.Adapter_Query_List;
import com.belrolix.models.DataStorage;
import com.belrolix.models.Model_Operator;
import com.belrolix.models.Model_Query_Item;
import com.belrolix.parser.Parser;
import com.belrolix.rechargeapp.SplashActivity;
import com.belrolix.utility.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class OtherCallsTest extends AppTest {

	@Test
	public void pushIsPostedAndOpensTheSplash() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data",
				"{\"alert\":\"New offers are waiting\"}"));
		waitForIdle();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1001);
		assertEquals("New offers are waiting", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("textdata", open.getStringExtra("data"));
		assertTrue(Utils.notifIntent != null);
	}

	private static void waitForIdle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void adsAndAppListAnswerFromTheBackend() throws Exception {
		registerUser();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String[] got = new String[4];
		ConnectingWeb.getOfferAD("cpi", (r, rid) -> got[0] = Parser.mParserOfferAd(r.getData()), 14);
		ConnectingWeb.getOfferAD("cpl", (r, rid) -> got[1] = Parser.mParserOfferAdArray(r.getData()), 14);
		ConnectingWeb.getOfferAD("none", (r, rid) -> got[2] = Parser.mParserOfferAd(r.getData()), 14);
		ConnectingWeb.sendAllPackageNames(a, (r, rid) -> got[3] = r.getData(), 0);
		waitFor(() -> got[0] != null && got[1] != null && got[2] != null && got[3] != null);
		assertEquals("Install apps and earn talktime", got[0]);
		assertEquals("Sign up on sites and earn talktime", got[1]);
		assertEquals("", got[2]);
		assertTrue(Utils.isSuccess(got[3]));
		assertEquals(Utils.getAllAppPackages(a).size() + " apps saved", Utils.getMessage(got[3]));
	}

	@Test
	public void adaptersShowTheirItems() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Model_Operator jio = new Model_Operator();
		jio.setName("Jio");
		Model_Operator bsnl = new Model_Operator();
		bsnl.setName("BSNL");
		Adapter_Operator operators = new Adapter_Operator(a, Arrays.asList(jio, bsnl));
		assertEquals(2, operators.getCount());
		assertEquals("BSNL", ((TextView) operators.getView(1, null, null)).getText().toString());
		Adapter_Query_List queries = new Adapter_Query_List(a,
				Arrays.asList(new Model_Query_Item("1", "First"), new Model_Query_Item("2", "Second")));
		assertEquals("Second", ((TextView) queries.getView(1, null, null)).getText().toString());

		new Adapter_Offers(a, null).alert();
		assertEquals("Sorry, This app is already installed in your mobile",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void responseKeepsItsOwnErrorFlagAndTheParseError() {
		assertFalse(new Response("sent", false).isError());
		assertTrue(new Response("sent", true).isError());
		assertTrue(new Response("<html>error</html>").isError());
		assertFalse(new Response("{\"success\":1}").isError());
	}

	@Test
	public void parserKeepsStoredDataOnMalformedAnswers() {
		DataStorage.addWalletAmount(7);
		assertNull(Parser.mParserWalletAmount("{\"msg\":\"1\",\"userpoints\":[],\"limit\":10}"));
		assertEquals(7f, DataStorage.getWalletAmount(), 0);
		assertTrue(Parser.mParserOffers("<html>error</html>").isEmpty());
		assertNull(DataStorage.getOfferList());
		assertTrue(Parser.mParserRegionList("{\"msg\":\"0\",\"circle\":[{\"circle_name\":\"Goa\"}]}").isEmpty());
		assertNull(DataStorage.getRegionList());
		assertNull(Parser.mParserUserInfo("{\"user_profile\":[{\"Name\":\"A\"}]}"));
		assertEquals(0, Parser.mParserOffers("{\"compaigns\":[{\"campain_id\":\"1\"}]}").size());
	}
}
