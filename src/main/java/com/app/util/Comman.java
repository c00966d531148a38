/*
 * Static helpers that read device, network, screen and app facts from Android services and turn
 * them into strings for request parameters. The class also holds MD5 hex hashing, Base64 wrapping
 * and a JSON builder for the host's profile. The methods keep no state. Several lookups catch
 * their failures, log them through Logger and return "", so a missing service or permission gives
 * an empty value instead of an exception.
 */
package com.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The device and app facts that go into the SDK's requests. */
public class Comman {

	/**
	 * Unix time in whole seconds, because integer division drops the milliseconds: 1700000000999
	 * ms gives 1700000000.
	 */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * The context is unused; the release string comes straight from Build.
	 */
	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getAndroidId(Context context) {
		// Secure.getString can give null, which becomes "" so that callers always get a string.
		String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}

	/**
	 * Any exception, such as a SecurityException when the phone-state permission is missing, is
	 * logged and becomes ""; a null from getDeviceId is returned as it is.
	 */
	public static String getIMEINo(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return manager.getDeviceId();
		} catch (Exception e) {
			Logger.printStackTrace("Comman getIMEINo() :: ", e);
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			// The Wi-Fi service is taken from the application context. A null address becomes "",
			// and any failure also gives "".
			WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = manager.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			Logger.printStackTrace("Comman getMacAddress() :: ", e);
			return "";
		}
	}

	public static String getTablet(Context context) {
		// Masks out the screen-size bits. LARGE and XLARGE count as tablet; SMALL, NORMAL and
		// UNDEFINED count as mobile.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "mobile";
	}

	public static String getNetworkClass(Context context) {
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// When there is no active network, or the network is not connected, this gives "",
			// which isNetworkAvailable reads as offline.
			if (info == null || !info.isConnected()) {
				return "";
			}
			// Any type other than Wi-Fi, for example Ethernet or Bluetooth, is reported as Mobile.
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "Wifi" : "Mobile";
		} catch (Exception e) {
			Logger.printStackTrace("Comman getNetworkClass() :: ", e);
			return "";
		}
	}

	/**
	 * True only when getNetworkClass returned Wifi or Mobile, so an exception inside it also
	 * counts as no network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return getNetworkClass(context).length() > 0;
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static String screen_density_x(Context context) {
		return String.valueOf(metrics(context).xdpi);
	}

	public static String screen_density_y(Context context) {
		return String.valueOf(metrics(context).ydpi);
	}

	public static String screen_height(Context context) {
		return String.valueOf(metrics(context).heightPixels);
	}

	/**
	 * A density falls into the first bucket whose upper bound it does not exceed. 213 dpi is above
	 * MEDIUM (160) and lands in hdpi (240); 560 dpi is above XXHIGH (480) and becomes xxxhdpi.
	 */
	public static String screenDensityCategory(Context context) {
		int dpi = metrics(context).densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
		if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
		if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
		if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
		if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
		return "xxxhdpi";
	}

	/**
	 * Nothing is caught here, so any exception from the telephony lookup reaches the caller.
	 */
	public static String getcarrier_name(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String appVersion(Context context) {
		try {
			// versionName is null when the manifest sets none. That case and a package that is not
			// found both give "".
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String language() {
		return Locale.getDefault().getLanguage();
	}

	/** the offer wall's first page */
	public static String page() {
		return "1";
	}

	/**
	 * Requesting the package's info is the test: success means the package is installed, and
	 * NameNotFoundException means it is not.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hashes the UTF-8 bytes and writes each of the 16 digest bytes as two lowercase hex digits,
	 * giving 32 characters. Masking with 0xff makes a byte of -1 print as ff instead of a
	 * sign-extended value.
	 */
	public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public static String pub_meta_json(String name, String age, String sex, String location, String marital_status,
			String birthday, String facebook_id, String twitter_handle, String education, String nationality,
			String employment, String content_type, String[] pubs) {
		JSONObject json = new JSONObject();
		try {
			// Each put returns the same object, so the calls chain. Because JSONObject.put with a
			// null value removes the key, a null argument is left out of the JSON.
			json.put("name", name).put("age", age).put("sex", sex).put("location", location)
					.put("marital_status", marital_status).put("birthday", birthday).put("facebook_id", facebook_id)
					.put("twitter_handle", twitter_handle).put("education", education).put("nationality", nationality)
					.put("employment", employment).put("content_type", content_type);
			JSONArray pubsArray = new JSONArray();
			// A null pubs array gives an empty list and empty strings are skipped, so {"games",
			// "", "puzzles"} gives ["games","puzzles"]. A null element throws, since only
			// JSONException is caught.
			if (pubs != null) {
				for (String pub : pubs) {
					if (pub.length() > 0) pubsArray.put(pub);
				}
			}
			json.put("pubs", pubsArray);
		} catch (JSONException e) {
			// A JSON error is only logged; the keys added before the error still make up the
			// returned string.
			Logger.printStackTrace(e);
		}
		return json.toString();
	}

	/** checkTransaction's request and answer travel as Base64 of their UTF-8 JSON */
	public static String getEncodedValue(String value) throws UnsupportedEncodingException {
		// NO_WRAP keeps the output on one line with no trailing newline.
		return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	public static String getDecodedValue(String value) throws UnsupportedEncodingException {
		// Surrounding whitespace, such as a trailing newline, is trimmed before decoding. Input
		// that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
		return new String(Base64.decode(value.trim(), Base64.NO_WRAP), "UTF-8");
	}
}
