/*
 * Application subclass set up in onCreate. It stores the application context that the static
 * toast, density and preference helpers read. It also initialises the database and registers
 * itself for activity lifecycle callbacks. Its started/stopped counter tells
 * isCurrentTaskInForground whether any activity is started. The other helpers format amounts or
 * return fixed fonts and text sizes.
 */
package com.belrolix.rechargeapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.belrolix.BuildConfig;
import com.belrolix.database.DbAdapter;

/**
 * The app's Application: keeps its context for the static helpers and counts the activities
 * that are started, so answers that arrive while the app is in the background can be dropped.
 */
public class Global extends Application implements Application.ActivityLifecycleCallbacks {

	/**
	 * Null until onCreate, so every static helper that reads it must run after the Application is
	 * created.
	 */
	private static Context context;
	private static int startedActivities = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Starting at 0 before the callbacks are registered keeps the count equal to started minus
		// stopped activities.
		startedActivities = 0;
		DbAdapter.initializeDb(this);
		registerActivityLifecycleCallbacks(this);
	}

	public static Context getContext() {
		return context;
	}

	public static void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** Only in debug builds. */
	public static void showToastOpt(String msg) {
		if (BuildConfig.DEBUG) {
			showToast(msg);
		}
	}

	/**
	 * E.g. "50" gives "Rs. 50"; no number formatting is applied.
	 */
	public static String getAmountWithSymbol(String amount) {
		return "Rs. " + amount;
	}

	public static String getTalktimeText(String price) {
		return "Get " + getAmountWithSymbol(price) + " talktime";
	}

	public static Typeface getFontBold() {
		return Typeface.DEFAULT_BOLD;
	}

	public static Typeface getFontRegular() {
		return Typeface.DEFAULT;
	}

	public static float getTextSizeSmall() {
		return 14;
	}

	public static float getTextSizeMedium() {
		return 18;
	}

	/** The display's density bucket, as the server names its images. */
	public static String getScreenDensity() {
		// Each bucket takes every dpi up to its bound, e.g. 240 returns hdpi and 320 returns
		// xhdpi; anything above xhdpi becomes xxhdpi.
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return "ldpi";
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return "mdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return "hdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return "xhdpi";
		}
		return "xxhdpi";
	}

	public static String getLogoNameSuffix() {
		// E.g. "_hdpi" on a 240 dpi screen.
		return "_" + getScreenDensity();
	}

	public static boolean isCurrentTaskInForground() {
		return startedActivities > 0;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// A new activity starts before the old one stops, so switching between activities keeps
		// the count above 0.
		startedActivities++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedActivities--;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
