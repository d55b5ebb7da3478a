/*
 * Static helpers shared across the app. They read the server's JSON answers, check connectivity
 * and empty values, and format the current date. They also collect device and account identifiers
 * and swap fragments in MainActivity's container.
 */
package com.belrolix.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;

import com.belrolix.R;
import com.belrolix.rechargeapp.Global;
import com.flurry.android.FlurryAgent;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Utils {

	/** The last push intent, kept until SplashActivity reports the open it led to. */
	public static Intent notifIntent;

	/** True when the answer is JSON whose "msg" is the success code "1". */
	public static boolean isSuccess(String data) {
		try {
			// Null data, bad JSON or a missing "msg" all yield false. A numeric 1 also passes,
			// since getString turns it into "1".
			return new JSONObject(data).getString("msg").equals("1");
		} catch (Exception e) {
			return false;
		}
	}

	/** Shows the answer's "dis_msg" as a toast and returns it, "" when there is none. */
	public static String getMessage(String data) {
		String msg = "";
		try {
			// The toast shows only when "dis_msg" exists; otherwise the miss is logged in debug
			// builds only.
			msg = new JSONObject(data).getString("dis_msg");
			Global.showToast(msg);
		} catch (Exception e) {
			Logs.d("no dis_msg in " + data);
		}
		return msg;
	}

	public static boolean checkInternet(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network.
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean hasData(List<?> list) {
		return list != null && !list.isEmpty();
	}

	public static void flurryLog(String event) {
		FlurryAgent.logEvent(event);
	}

	public static String getCurrentDate() {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps the
		// digits ASCII, e.g. "2015-03-07".
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static List<String> getAllAppPackages(Context c) {
		List<String> list = new ArrayList<String>();
		// Flag 0 asks for no extra package details; only the names are kept.
		for (PackageInfo info : c.getPackageManager().getInstalledPackages(0)) {
			list.add(info.packageName);
		}
		return list;
	}

	public static String getDeviceId(Context c) {
		return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceIMEI(Context c) {
		try {
			String imei = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// A null id, or an exception such as a missing permission, becomes "".
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/** A stable key for this device: the MD5 hex of its ANDROID_ID. */
	public static String getEncryptedKey(Context c) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(getDeviceId(c).getBytes("UTF-8"));
			// %032x pads to 32 hex digits. BigInteger would otherwise drop leading zeros, e.g. for
			// a digest whose first byte is 0x0f.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPrimaryEmail(Context c) {
		try {
			Account[] accounts = AccountManager.get(c).getAccounts();
			// Takes the first account of any type; with no accounts, or if the lookup throws, the
			// result is "".
			return accounts.length > 0 ? accounts[0].name : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** Shows the fragment in MainActivity's content container, with a back-stack entry. */
	public static void replaceFragment(FragmentManager fm, Fragment f, String tag) {
		fm.beginTransaction().replace(R.id.frame_container, f, tag).addToBackStack(tag).commit();
	}

	public static void replaceWithoutStack(FragmentManager fm, Fragment f, String tag) {
		// Replaces the content of the same container as replaceFragment, but without a back-stack
		// entry, so Back cannot return to the replaced screen.
		fm.beginTransaction().replace(R.id.frame_container, f, tag).commit();
	}
}
