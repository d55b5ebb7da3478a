/*
 * Confirms that a locked app stays in front for one second before recording it as installed.
 * AppTrackerService feeds it each tick's foreground package through onPackageChanged and calls
 * startTracking when a locked app first appears. The countdown cancels itself if the foreground
 * package changes. When it finishes with the same app still in front, it inserts a database row,
 * drops the package from preferences and, if the row is ready, asks the server for credit. The
 * single instance comes from getInstance rather than from the system, and the two package fields
 * are its shared state.
 */
package com.belrolix.apptracker;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.belrolix.database.DbAdapter;
import com.belrolix.models.Model_Installed_Apps;
import com.belrolix.rechargeapp.Global;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.server.Response;
import com.belrolix.server.ResponseListener;
import com.belrolix.utility.Logs;
import com.belrolix.utility.Preference;
import com.belrolix.utility.Utils;

/**
 * 
 * Check if this app is already present then return or
 * 
 * if not now added to database and also to the tracking file
 * 
 */
public class TrackApp extends Service implements IPackageChange,
		ResponseListener {

	String currentPackage;
	String packageForTracking;

	/**
	 * Built with new by getInstance, so it works as a plain shared object rather than a
	 * system-started service.
	 */
	static TrackApp instance;

	private TrackApp() {

	}

	/**
	 * One second, used as both the countdown length and the tick interval.
	 */
	final long finishTime = 1000 * 1;

	/**
	 * onTick stops tracking as soon as the foreground package differs, ignoring case. onFinish
	 * inserts only if the tracked app is still in front at the end.
	 */
	CountDownTimer cdt = new CountDownTimer(finishTime, finishTime) {

		@Override
		public void onTick(long millisUntilFinished) {
			if (!currentPackage.equalsIgnoreCase(packageForTracking)) {
				cdt.cancel();
				Global.showToastOpt("stop track" + packageForTracking
						+ " because u stop app");

			}
		}

		@Override
		public void onFinish() {
			Global.showToastOpt("tracked success " + packageForTracking);
			if (currentPackage.equalsIgnoreCase(packageForTracking)) {
				insertAppForTracking();
			}

		}
	};

	/**
	 * Runs only for packages not yet in the database. update_count starts at 1 and end_date comes
	 * from the time saved for the package in preferences. A positive insert result removes the
	 * package from preferences so it is not tracked again, and then the credit check runs.
	 */
	public void insertAppForTracking() {
		if (!DbAdapter.getInstance().isAppExists(packageForTracking)) {
			Model_Installed_Apps app = new Model_Installed_Apps();
			app.package_id = packageForTracking;
			app.start_date = Utils.getCurrentDate();
			app.end_date = Preference.getPackageTime(packageForTracking) + "";
			app.isReported = "false";
			app.last_running_date = Utils.getCurrentDate();
			app.update_count = "1";
			// Tracked before the insert, which stamps last_update with today and so would make
			// updateAppForTracking skip the first day's row.
			DbAdapter.getInstance()
					.updateAppForTracking(app.package_id);
			if (DbAdapter.getInstance().insertInstalledApp(app) > 0) {
				Preference.removePackage(packageForTracking);
				if (DbAdapter.getInstance().isAppReadyForCredit(
						app.package_id)) {
					requestCredit();
				}
			}
		}
	}

	/**
	 * Overwrites the tracked package and restarts the one-second countdown from the start.
	 */
	public void startTracking(String packageTobeTracked) {
		Global.showToastOpt("start tracking" + packageTobeTracked);
		packageForTracking = packageTobeTracked;
		cdt.start();
	}

	public static TrackApp getInstance() {
		if (instance == null) {
			instance = new TrackApp();
		}
		return instance;
	}

	@Override
	public void onPackageChanged(String currentPackage) {
		this.currentPackage = currentPackage;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void requestCredit() {

		ConnectingWeb.creditMyAccount(packageForTracking, this, REQUEST_CREDIT_MY_ACCOUNT);
	}

	/**
	 * Same handling as the service: a success reply removes the package and marks it reported, a
	 * failure only reaches Utils.getMessage, and a null response is ignored.
	 */
	@Override
	public void onResponse(Response r, int rid) {
		if (r != null) {
			if (Utils.isSuccess(r.getData())) {
				Preference.removePackage(packageForTracking);
				Global.showToastOpt("Request for credit done");
				Global.showToastOpt(r.getData());
				Global.showToastOpt(packageForTracking + " removed");
				DbAdapter.getInstance().reportAppInDb(packageForTracking);
				Logs.d(" in Track App credit done");
			} else {
				Utils.getMessage(r.getData());
			}
		}
	}
}
