package com.belrolix.rechargeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.belrolix.AppTest;
import com.belrolix.R;
import com.belrolix.utility.Preference;
import com.belrolix.utility.Utils;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs SplashActivity against the test backend for registration, refusal, offline and notification
 * launches. setUp gives each test a fresh random 16-character ANDROID_ID, so every test is a new
 * device unless it clears the id. launchAndWait returns once the splash finishes or shows a
 * dialog. The last test checks that an install referrer saved by ReferrerReceiver is sent at
 * registration and credited later through ConnectingWeb.creditReferal.
 */
public class SplashActivityTest extends AppTest {

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A random id keeps devices registered by earlier tests from matching this one.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
				UUID.randomUUID().toString().substring(0, 16));
	}

	private SplashActivity launch(Intent intent) {
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	private SplashActivity launchAndWait(Intent intent) throws Exception {
		SplashActivity splash = launch(intent);
		waitFor(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
		return splash;
	}

	@Test
	public void registersTheDeviceAndOpensMain() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(7, new Notification.Builder(app).setSmallIcon(R.drawable.icon).build());
		SplashActivity splash = launch(new Intent(app, SplashActivity.class));
		// The notification posted before launch is gone, so the splash clears existing
		// notifications.
		assertEquals(0, shadowOf(nm).size());

		ImageView loader = (ImageView) splash.findViewById(R.id.imgLoader);
		int firstFrame = shadowOf(loader.getDrawable()).getCreatedFromResId();
		// The loader image's resource changes over time, which shows its animation advances.
		waitFor(() -> shadowOf(loader.getDrawable()).getCreatedFromResId() != firstFrame);

		waitFor(splash::isFinishing);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
		String uid = Preference.getUid();
		assertTrue(uid.matches("\\d+"));
		// The stored device id equals Utils.getEncryptedKey for this app.
		assertEquals(Utils.getEncryptedKey(app), Preference.getDeviceId());

		// The same device again is known: its old uid comes back.
		Preference.setUid("");
		launchAndWait(new Intent(app, SplashActivity.class));
		assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
		assertEquals(uid, Preference.getUid());
	}

	@Test
	public void refusedRegistrationShowsTheExitDialog() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		SplashActivity splash = launchAndWait(new Intent(app, SplashActivity.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A null ANDROID_ID makes registration fail; a toast and a dialog both carry the message,
		// and Main is not started.
		assertEquals("Your device could not be identified", shadowOf(dialog).getMessage().toString());
		assertEquals("Your device could not be identified", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void refusalAfterBackShowsNoDialog() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		List<Runnable> held = holdRequests();
		SplashActivity splash = launch(new Intent(app, SplashActivity.class));
		// Waiting until a request is held ensures back is pressed while registration is pending;
		// the refusal then only toasts.
		waitFor(() -> !held.isEmpty());
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		release(held);
		waitFor(() -> "Your device could not be identified".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void offlineShowsTheInternetError() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash shows the internet error dialog, and accepting it
		// finishes the activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = launchAndWait(new Intent(app, SplashActivity.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.internet_error), shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void openFromANotificationIsTrackedOnceAndBackFinishes() {
		Utils.notifIntent = new Intent("com.parse.push.intent.RECEIVE");
		SplashActivity splash = launch(new Intent(app, SplashActivity.class).putExtra("data", "textdata"));
		// The pending notification intent is consumed on launch and set to null, so it is tracked
		// once.
		assertNull(Utils.notifIntent);
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void installReferrerIsSentAtRegistrationAndCreditedByCreditReferal() throws Exception {
		String referrerUid = registerUser();
		int before = points();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrerUid));
		// The referrer broadcast carries the first user's uid, which ReferrerReceiver stores.
		waitFor(() -> referrerUid.equals(ReferrerReceiver.getReferrer(app)));

		SplashActivity splash = launchAndWait(new Intent(app, SplashActivity.class));
		assertTrue(splash.isFinishing());
		// The splash registered a new device with its own uid.
		assertNotEquals(referrerUid, Preference.getUid());
		Robolectric.buildActivity(MainActivity.class).setup();
		String[] answer = new String[1];
		// The callback gets a response and an id; only the response data is kept for the success
		// check.
		com.belrolix.server.ConnectingWeb.creditReferal(app, (r, rid) -> answer[0] = r.getData(), 0);
		waitFor(() -> answer[0] != null);
		assertTrue(Utils.isSuccess(answer[0]));
		// Switching back to the referrer's uid makes points read that user's balance, 5 more than
		// before.
		Preference.setUid(referrerUid);
		assertEquals(before + 5, points());
	}
}
