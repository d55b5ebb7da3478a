/*
 * Drives AppTrackerService under Robolectric the way the device would, by replaying its alarm. A
 * boot broadcast must schedule an alarm whose saved intent targets the service. boot runs before
 * every test, registers a user and keeps that intent in tick. tickWith fakes the foreground task
 * and replays tick as a start command, reusing one ServiceController so state carries between
 * ticks. keepFor advances the main looper's clock to stand for time spent in front, and results
 * are read through DbAdapter, Preference and a second SQLite connection on the app's database
 * file.
 */
package com.belrolix.apptracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.belrolix.AppTest;
import com.belrolix.database.DbAdapter;
import com.belrolix.models.Model_Installed_Apps;
import com.belrolix.utility.Preference;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class TrackerTest extends AppTest {

	Application app;
	ServiceController<AppTrackerService> tracker;
	/**
	 * Intent saved in the alarm scheduled at boot; every tick replays it, so boot must have run
	 * before tickWith is called.
	 */
	Intent tick;

	@Before
	public void boot() throws Exception {
		app = RuntimeEnvironment.getApplication();
		registerUser();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idle the main looper so the boot broadcast is delivered and its receiver has scheduled
		// the alarm before the alarm manager is queried below.
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent is unwrapped to the Intent it was built from, so each tick
		// delivers exactly what the alarm would.
		tick = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AppTrackerService.class.getName(), tick.getComponent().getClassName());
	}

	/** One alarm tick with the given app in front. */
	private void tickWith(String pkg) {
		// A single faked running task whose top activity belongs to pkg; the class name is simply
		// pkg plus .Main.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, pkg + ".Main");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(top));
		// Created once per test and kept in the field, so later ticks reach the same service
		// instance rather than a fresh one.
		if (tracker == null) {
			tracker = Robolectric.buildService(AppTrackerService.class, tick).create();
		}
		tracker.withIntent(tick).startCommand(0, 1);
	}

	/** The app's database file, opened beside the app's own connection. */
	private SQLiteDatabase openDatabase() {
		// Flag 0 is OPEN_READWRITE without CREATE_IF_NECESSARY, so belrolix.db must already exist
		// when this is called.
		return SQLiteDatabase.openDatabase(app.getDatabasePath("belrolix.db").getPath(), null, 0);
	}

	private void keepFor(int millis) {
		// Advances the looper's fake clock by millis and runs whatever falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void recordedAppKeptInFrontIsStoredAndCredited() throws Exception {
		// The second argument is the day count; with "1" a single kept session completes the
		// offer, as the asserts below show.
		Preference.addPackage("com.example.quiznight", "1");
		Preference.addPackage("com.example.cabnow", "1");
		tickWith("com.example.quiznight");
		keepFor(1000);
		assertTrue(DbAdapter.getInstance().isAppExists("com.example.quiznight"));
		SQLiteDatabase db = openDatabase();
		// Exactly one tracking row is expected after the one-second hold, not one per tick.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "installed_apps_track", "package_id=?",
				new String[] { "com.example.quiznight" }));
		db.close();
		// Reporting finishes in the background, so the test polls until the row is marked reported
		// before reading points.
		waitFor(() -> !DbAdapter.getInstance().isAppExistsAndNotReported("com.example.quiznight"));
		assertEquals(10, points());
		// The credited package leaves the locked list, while cabnow below, left too soon, stays in
		// it.
		assertFalse(Preference.getLockedApps(app).contains("com.example.quiznight"));

		// Left after half a second: not stored.
		tickWith("com.example.cabnow");
		// Half a second is short of the one-second hold above, so switching to the launcher now
		// must leave no row.
		keepFor(500);
		tickWith("com.android.launcher");
		keepFor(1000);
		assertFalse(DbAdapter.getInstance().isAppExists("com.example.cabnow"));
		assertTrue(Preference.getLockedApps(app).contains("com.example.cabnow"));
	}

	@Test
	public void appUsedOnItsLastDayIsCreditedAndReported() throws Exception {
		Preference.addPackage("com.example.fitsteps", "2");
		tickWith("com.example.fitsteps");
		keepFor(1000);
		// With a day count of "2", one day of use is not yet enough for credit.
		assertFalse(DbAdapter.getInstance().isAppReadyForCredit("com.example.fitsteps"));

		// The next day the app is opened again.
		SQLiteDatabase db = openDatabase();
		// Moving last_update back one day through direct SQL makes the next foreground tick count
		// as a new day without moving the clock.
		db.execSQL("update installed_apps set last_update=? where package_id=?",
				new Object[] { LocalDate.now().minusDays(1).toString(), "com.example.fitsteps" });
		db.close();
		// The launcher tick makes fitsteps arrive in front anew on the next tick rather than
		// continue a session.
		tickWith("com.android.launcher");
		tickWith("com.example.fitsteps");
		waitFor(() -> !DbAdapter.getInstance().isAppExistsAndNotReported("com.example.fitsteps"));
		assertEquals(14, points());
		// update_count went from "1" to "2", matching the day count given to addPackage.
		assertEquals("2", DbAdapter.getInstance().getAppByPackageName("com.example.fitsteps").update_count);
	}

	@Test
	public void storedAppCountsOncePerDayUntilItsDays() {
		DbAdapter db = DbAdapter.getInstance();
		// Every model field is a String, including end_date, which holds the day count, and
		// isReported.
		Model_Installed_Apps app = new Model_Installed_Apps();
		app.package_id = "com.example.budgetbook";
		app.start_date = "2026-01-01";
		app.end_date = "2";
		app.isReported = "false";
		app.update_count = "1";
		// A new package gets a positive id; inserting the same one again returns 0.
		assertTrue(db.insertInstalledApp(app) > 0);
		assertEquals(0, db.insertInstalledApp(app));
		assertFalse(db.isAppReadyForCredit("com.example.budgetbook"));

		db.updateAppCount("com.example.budgetbook");
		db.updateAppCount("com.example.budgetbook");
		// Starting from "1", the first update makes "2" and the second, on the same day, leaves it
		// there.
		assertEquals("2", db.getAppByPackageName("com.example.budgetbook").update_count);
		// update_count now equals end_date "2", which is what makes the app ready for credit.
		assertTrue(db.isAppReadyForCredit("com.example.budgetbook"));
		assertTrue(db.isAppExistsAndNotReported("com.example.budgetbook"));
		// The name in another case is found by the existence checks but not by the exact lookups.
		assertTrue(db.isAppExistsAndNotReported("COM.example.budgetbook"));
		assertNull(db.getAppByPackageName("COM.example.budgetbook"));
		db.updateAppCount("COM.example.budgetbook");
		// The update through the other-case name reached no row, since exact lookups never find
		// it.
		assertFalse(db.isAppReadyForCredit("COM.example.budgetbook"));
		db.reportAppInDb("com.example.budgetbook");
		assertFalse(db.isAppExistsAndNotReported("com.example.budgetbook"));
	}
}
