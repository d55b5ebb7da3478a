/*
 * Polls the foreground app from an alarm that restarts this service every half second. On each
 * ACTION_START run the service reloads the locked-package set from preferences, reads the top
 * task's package and passes it to the TrackApp singleton. When the foreground package differs from
 * the previous run, the service checks it against the database. An installed but unreported app
 * gets its tracking date and count updated and is sent for credit once it is ready. An unknown app
 * from the locked list starts a TrackApp countdown instead. Static start and stop methods schedule
 * and cancel the alarm through one cached PendingIntent.
 */
package com.belrolix.apptracker;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.belrolix.database.DbAdapter;
import com.belrolix.rechargeapp.Global;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.server.Response;
import com.belrolix.server.ResponseListener;
import com.belrolix.utility.Logs;
import com.belrolix.utility.Preference;
import com.belrolix.utility.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Started repeatedly by an alarm; checks the foreground package on each run.
 * 
 * An installed app that is not yet reported gets its update count raised and
 * is credited once it is ready for credit.
 * 
 * A new app from the locked list is handed to {@link TrackApp} for tracking.
 * 
 */
public class AppTrackerService extends Service {

	/**
	 * Alarm repeat period in milliseconds: 500 ms means about two checks per second while the
	 * alarm is active.
	 */
	private static final long INTERVAL = 500;

	/**
	 * Cached so that startAlarm and stopAlarm use the same PendingIntent; cancel only removes an
	 * alarm whose intent matches.
	 */
	private static PendingIntent running_intent;

	public static final String ACTION_RESTART = "com.sampledev.action.restart_lock_service";

	public static final String CATEGORY_STATE_EVENTS = "com.sampledev.locker.intent.category.service_start_stop_event";

	private ActivityManager mActivityManager;
	private String mLastPackageName;
	private boolean mExplicitStarted;
	private boolean mAllowRestart;
	private boolean mAllowDestroy;

	private static final String ACTION_START = "com.sampledev.action.start_lock_service";
	private static final String ACTION_STOP = "com.sampledev.action.stop_lock_service";
	private static final String EXTRA_FORCE_RESTART = "com.sampledev.action.extra.force_restart";

	/**
	 * Request code of the service PendingIntent, which is part of what identifies the
	 * PendingIntent when it is cancelled.
	 */
	private static final int REQUEST_CODE = 1193135;
	Handler mHandler;
	/**
	 * Keys are the package names saved as locked apps in preferences; only key presence is
	 * checked.
	 */
	private Map<String, Boolean> mLockedPackages;
	private Map<String, Runnable> mUnlockMap;

	@Override
	public void onCreate() {

		super.onCreate();

	}

	/**
	 * Alarm runs carry ACTION_START, and a null intent comes from a sticky restart; both reach the
	 * tracking branch. Because the flag is cleared first, init runs on every such call, so changes
	 * to the saved locked list apply on the next tick. A restart happens only when the intent has
	 * the force-restart extra; otherwise a restart request just stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mExplicitStarted = false;
		if (intent != null && !ACTION_START.equals(intent.getAction())) {

			if (ACTION_RESTART.equals(intent.getAction())) {
				if (mExplicitStarted
						|| intent.getBooleanExtra(EXTRA_FORCE_RESTART, false)) {
					doRestartSelf();
				} else {
					doStopSelf();
				}
			} else if (ACTION_STOP.equals(intent.getAction())) {
				Log.d("RECHARGEAPP", "ACTION_STOP");
				doStopSelf();
			}
		} else {

			if (!mExplicitStarted) {
				if (init()) {
					mExplicitStarted = true;
				} else {
					doStopSelf();
					return START_NOT_STICKY;
				}
			}

			checkPackageChanged();
		}
		// Returned unless init fails: START_STICKY asks the system to recreate the service after it
		// is killed.
		return START_STICKY;
	}

	/**
	 * Builds the handler, the activity manager and both maps, then copies each saved locked
	 * package into the map; it returns true whenever it completes.
	 */
	private boolean init() {
		mHandler = new Handler();
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mUnlockMap = new HashMap<String, Runnable>();
		mLockedPackages = new HashMap<String, Boolean>();
		Set<String> apps = Preference.getLockedApps(AppTrackerService.this);
		for (String s : apps) {
			mLockedPackages.put(s, true);
		}

		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	/**
	 * Hands bound clients in the same process the running service object directly.
	 */
	public class LocalBinder extends Binder {
		public AppTrackerService getInstance() {
			return AppTrackerService.this;
		}
	}

	/**
	 * ELAPSED_REALTIME counts from boot and does not wake the device. The first run is due
	 * immediately, then one every INTERVAL.
	 */
	private static final void startAlarm(Context c) {
		AlarmManager am = (AlarmManager) c.getSystemService(ALARM_SERVICE);
		PendingIntent pi = getRunIntent(c);
		long startTime = SystemClock.elapsedRealtime();
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime,
				INTERVAL, pi);
	}

	/**
	 * Created once per process with flags 0 and ACTION_START, so every alarm delivery enters the
	 * tracking branch of onStartCommand.
	 */
	private static final PendingIntent getRunIntent(Context c) {
		if (running_intent == null) {
			Intent intent = new Intent(c, AppTrackerService.class);
			intent.setAction(ACTION_START);
			running_intent = PendingIntent.getService(c, REQUEST_CODE, intent,
					0);
		}
		return running_intent;
	}

	String currentPackageName;

	/**
	 * TrackApp gets the package on every tick, even if it has not changed, so its countdown can
	 * see whether the tracked app is still in front. Database work runs only on a switch. For
	 * example, going from a launcher to an app that is stored but not reported updates its
	 * tracking and count once, and may request credit. A locked app not yet in the database starts
	 * tracking instead.
	 */
	private void checkPackageChanged() {
		ActivityManager.RunningTaskInfo top = getTopTask();
		String packageName = top.topActivity.getPackageName();
		currentPackageName = packageName;
		TrackApp.getInstance().onPackageChanged(currentPackageName);
		if (!packageName.equals(mLastPackageName)) {
			Logs.d("appchanged:  (" + mLastPackageName + ">" + packageName
					+ ")");

			if (DbAdapter.getInstance().isAppExistsAndNotReported(
					currentPackageName)) {
				Log.e("appTrack srevice--", currentPackageName + "->"
						+ "isAppExistsAndNotReported()");
				DbAdapter.getInstance().updateAppForTracking(
						currentPackageName);
				DbAdapter.getInstance().updateAppCount(currentPackageName);
				if (DbAdapter.getInstance().isAppReadyForCredit(
						currentPackageName)) {
					Logs.d("yes this app is ready for credit ->" + currentPackageName);
					Global.showToastOpt("yes this app is ready for credit ->"
							+ currentPackageName);

					requestCredit(currentPackageName);
				}
			} else {
				if (mLockedPackages.containsKey(currentPackageName)) {

					Logs.d(currentPackageName + "->"
							+ "it is new app n going to insert");
					TrackApp.getInstance().startTracking(currentPackageName);
				}
			}
		}
		// Saved after the checks, so staying in one app does nothing more, while leaving and
		// coming back counts as a new switch.
		mLastPackageName = packageName;
	}

	/**
	 * On a success reply the package leaves the preference list and is marked reported, so
	 * isAppExistsAndNotReported stops matching it and no further credit requests are made. A
	 * failure reply only passes the data to Utils.getMessage, and a null response is ignored.
	 */
	private void requestCredit(final String package_name) {
		ConnectingWeb.creditMyAccount(package_name, new ResponseListener() {

			@Override
			public void onResponse(Response r, int rid) {
				if (r != null) {
					if (Utils.isSuccess(r.getData())) {
						Preference.removePackage(package_name);
						Global.showToastOpt("Request for credit done");
						Global.showToastOpt(r.getData());
						Global.showToastOpt(package_name + " removed");
						DbAdapter.getInstance().reportAppInDb(package_name);
					} else {
						Utils.getMessage(r.getData());
					}
				}

			}
		}, ResponseListener.REQUEST_CREDIT_MY_ACCOUNT);
	}

	/**
	 * getRunningTasks(1) returns at most the single most recent task, and get(0) throws if the
	 * list comes back empty.
	 */
	private ActivityManager.RunningTaskInfo getTopTask() {
		return mActivityManager.getRunningTasks(1).get(0);
	}

	private static final void stopAlarm(Context c) {
		AlarmManager am = (AlarmManager) c.getSystemService(ALARM_SERVICE);
		am.cancel(getRunIntent(c));
	}

	/**
	 * Only schedules the alarm; the service itself is created by the first alarm delivery.
	 */
	public static final void start(Context c) {
		startAlarm(c);
	}

	/**
	 * The alarm is cancelled first so no new ACTION_START arrives, then ACTION_STOP makes a
	 * running instance stop itself.
	 */
	public static final void stop(Context c) {
		stopAlarm(c);
		Intent intent = new Intent(c, AppTrackerService.class);
		intent.setAction(ACTION_STOP);
		c.startService(intent);
	}

	private void doStopSelf() {
		stopAlarm(this);
		mAllowDestroy = true;
		stopForeground(true);
		stopSelf();
	}

	/**
	 * The alarm is left in place, so the next ACTION_START delivery creates the service again.
	 */
	private void doRestartSelf() {
		Log.d("RECHARGEAPP", "Setting allowrestart to true");
		mAllowRestart = true;
		stopSelf();
	}

}
