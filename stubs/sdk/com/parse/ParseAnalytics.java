package com.parse;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Parse's analytics: the hosted service behind it can't be had here. It only logs
 * the tracked app open.
 */
public final class ParseAnalytics {

	public static void trackAppOpenedInBackground(Intent intent) {
		Log.d("ParseAnalytics", "app opened from " + intent);
	}
}
