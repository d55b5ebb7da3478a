package com.belrolix;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.RechargeBackend;

import com.belrolix.apptracker.AppTrackerService;
import com.belrolix.apptracker.TrackApp;
import com.belrolix.database.DbAdapter;
import com.belrolix.models.DataStorage;
import com.belrolix.rechargeapp.MainActivity;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.utility.Preference;
import com.belrolix.utility.Utils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app in Robolectric against the backend stand-in of stubs/, which it starts on port 443
 * unless one is listening already; stubs/hosts points the backend's host name at it.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/**
	 * Takes the Apache HTTP client from the class path alone: the sandbox would take the few classes
	 * of it that Android still has from android-all, whose SSLSocketFactory the client can't use.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	@BeforeClass
	public static void startBackend() throws Exception {
		try {
			RechargeBackend.start(443);
		} catch (BindException alreadyRunning) {
		}
	}

	/**
	 * The app's static state outlives a test in Robolectric; a new process starts without it. The
	 * requests still on their way are let finish first, so that none answers in the next test.
	 */
	@After
	public void resetStatics() throws Exception {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
		setStatic(DbAdapter.class, "instance", null);
		setStatic(TrackApp.class, "instance", null);
		setStatic(AppTrackerService.class, "running_intent", null);
		setStatic(DataStorage.class, "listOffers", null);
		setStatic(DataStorage.class, "user_details", null);
		setStatic(DataStorage.class, "list_Credit_History", null);
		setStatic(DataStorage.class, "list_Debit_History", null);
		DataStorage.clearDataStorage();
		DataStorage.setMinRechargeLimit(10);
		Utils.notifIntent = null;
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A GET to the backend, as the app's own calls make it; returns the JSON answer. */
	protected static JSONObject call(String pathAndQuery) throws Exception {
		try (InputStream in = new URL(ConnectingWeb.URL_BASE + pathAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers a new device with the backend and stores its uid, as SplashActivity does. */
	protected static String registerUser() throws Exception {
		String deviceId = UUID.randomUUID().toString();
		String uid = call("new_user_register.php?device_id=" + deviceId).getString("uid");
		Preference.setUid(uid);
		Preference.setDeviceId(deviceId);
		return uid;
	}

	/** Completes a cpc or cpl offer for the current user, which credits its price. */
	protected static void earn(String type, String campaignId) throws Exception {
		call(type + "_credit.php?uid=" + Preference.getUid() + "&compaign_id=" + campaignId);
	}

	protected static int points() throws Exception {
		return call("userpoint.php?uid=" + Preference.getUid()).getJSONArray("userpoints").getJSONObject(0)
				.getInt("user_points");
	}

	/** Runs the main looper until the condition holds; the app's requests answer on other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * MainActivity as SplashActivity opens it, with its wallet loaded and its offer wall filled past
	 * the screen, so that no page is still on its way to it.
	 */
	protected static MainActivity startMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> DataStorage.getUserDetails() != null);
		waitForOfferWall(main);
		return main;
	}

	/** Waits until the offer wall shows more offers than fit, so it asks for no more pages. */
	protected static void waitForOfferWall(MainActivity main) throws Exception {
		ListView offers = (ListView) shown(main).getView().findViewById(R.id.paging_list_view);
		waitFor(() -> offers.getAdapter() != null
				&& offers.getLastVisiblePosition() < offers.getAdapter().getCount() - 1);
	}

	/** Holds the app's requests from now on, so that the test can act before they are answered. */
	protected static List<Runnable> holdRequests() {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Sends the held requests; later ones go at once again. */
	protected static void release(List<Runnable> held) {
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable request : held) {
			new Thread(request).start();
		}
	}

	/** Taps a row of the drawer menu and returns the screen it shows. */
	protected static Fragment openRow(MainActivity main, int row) {
		ListView menu = (ListView) main.findViewById(R.id.list_slidermenu);
		menu.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return shown(main);
	}

	/** Taps a dialog's button; the dialog hands the tap on through the main looper. */
	protected static void click(android.app.AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a view of the screen. */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Enters a value in a field of the screen. */
	protected static void type(View parent, int id, String value) {
		((TextView) parent.findViewById(id)).setText(value);
	}

	protected static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}
}
