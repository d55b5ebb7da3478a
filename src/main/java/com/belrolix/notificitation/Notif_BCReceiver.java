/*
 * Receives a broadcast with a JSON payload under the extra key com.parse.Data, pulls out its alert
 * text and posts it as a system notification that opens SplashActivity when tapped. onReceive
 * stores the context in a field and the intent in Utils.notifIntent, and createNotif relies on
 * that stored context, so onReceive must run first. Every post reuses one id, so a new message
 * replaces the notification still showing.
 */
package com.belrolix.notificitation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrolix.R;
import com.belrolix.rechargeapp.Global;
import com.belrolix.rechargeapp.SplashActivity;
import com.belrolix.utility.Logs;
import com.belrolix.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This is the push which is received.
 * 
 */

public class Notif_BCReceiver extends BroadcastReceiver {

	/**
	 * Serves as both the PendingIntent request code and the notification id, which is why each new
	 * notification overwrites the last.
	 */
	public static final int requestCode = 1001;
	private Context appContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		appContext = context;
		Global.showToastOpt("message receive  ");
		if (intent == null)
			return;
		Utils.notifIntent = intent;
		String data = intent.getExtras().getString("com.parse.Data");
		Logs.d("message receive"+data);
		Global.showToastOpt("message receive  " +data);
		createNotif(getMsg(data));
	}
	
	public void createNotif(String msg){
		NotificationManager notifMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif;
		// Uses empty ticker text and the current time as the notification's timestamp.
		notif = new Notification(R.drawable.icon, "", System.currentTimeMillis());
		Intent notificationIntent = new Intent(appContext, SplashActivity.class);
		notificationIntent.putExtra("data", "textdata");
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same
		// request code instead of creating another.
		PendingIntent pending = PendingIntent.getActivity(appContext, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notif.defaults |= Notification.DEFAULT_LIGHTS; // notification for led
		notif.defaults |= Notification.DEFAULT_SOUND; // notification for sound
		notif.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name), msg, pending);
		notifMgr.notify(requestCode, notif);
	}
	
	/**
	 * Returns the alert field, so {"alert":"Hi"} gives "Hi"; malformed JSON or a missing key
	 * yields an empty string and an empty notification body.
	 */
	public static String getMsg(String data) {
		String msg = "";
		try {
			JSONObject json = new JSONObject(data);
			msg = json.getString("alert");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msg;
	}
}
