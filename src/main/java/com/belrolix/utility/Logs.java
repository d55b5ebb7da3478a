/*
 * Writes debug messages under one fixed tag, only in debug builds.
 */
package com.belrolix.utility;

import android.util.Log;

import com.belrolix.BuildConfig;

public class Logs {

	private static final String TAG = "RECHARGEAPP";

	public static void d(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
