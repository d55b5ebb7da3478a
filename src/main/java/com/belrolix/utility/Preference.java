package com.belrolix.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrolix.rechargeapp.Global;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored values: the registered uid and device id, and the packages recorded for
 * install tracking with the campaign time of each.
 */
public class Preference {

	private static final String PREF_NAME = "belrolix";
	private static final String KEY_UID = "uid";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_LOCKED_APPS = "locked_apps";
	private static final String PREFIX_TIME = "time_";

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		return prefs(Global.getContext());
	}

	public static String getUid() {
		return prefs().getString(KEY_UID, "");
	}

	public static void setUid(String uid) {
		prefs().edit().putString(KEY_UID, uid).commit();
	}

	public static String getDeviceId() {
		return prefs().getString(KEY_DEVICE_ID, "");
	}

	public static void setDeviceId(String deviceId) {
		prefs().edit().putString(KEY_DEVICE_ID, deviceId).commit();
	}

	/** Records a package to track, with the campaign time it must be used for. */
	public static void addPackage(String pkg, String time) {
		Set<String> apps = getLockedApps(Global.getContext());
		apps.add(pkg);
		prefs().edit().putStringSet(KEY_LOCKED_APPS, apps).putString(PREFIX_TIME + pkg, time).commit();
	}

	public static String getPackageTime(String pkg) {
		return prefs().getString(PREFIX_TIME + pkg, null);
	}

	public static void removePackage(String pkg) {
		Set<String> apps = getLockedApps(Global.getContext());
		apps.remove(pkg);
		prefs().edit().putStringSet(KEY_LOCKED_APPS, apps).remove(PREFIX_TIME + pkg).commit();
	}

	public static Set<String> getLockedApps(Context c) {
		return new HashSet<String>(prefs(c).getStringSet(KEY_LOCKED_APPS, new HashSet<String>()));
	}
}
