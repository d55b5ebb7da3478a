/*
 * Stores the referrer extra of each broadcast it receives in its own preferences file, replacing
 * the earlier one. getReferrer reads it back, with "" when none is stored.
 */
package com.belrolix.rechargeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the referrer of the install broadcast; ConnectingWeb sends it as ref_id.
 */
public class ReferrerReceiver extends BroadcastReceiver {

	private static final String PREF_NAME = "referrer";
	private static final String KEY_REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		// commit writes synchronously before onReceive returns. A missing extra puts null, which
		// SharedPreferences treats as removing the key.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_REFERRER, intent.getStringExtra(KEY_REFERRER)).commit();
	}

	public static String getReferrer(Context c) {
		return c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_REFERRER, "");
	}
}
