/*
 * Every method checks the static shouldLog flag before calling android.util.Log, so while the flag
 * is false, its default, nothing is written. Most calls use one fixed tag; e(tag, message) lets
 * the caller choose the tag.
 */
package com.app.util;

import android.util.Log;

/** The SDK's log: it writes only while PokktManager.setDebug(true) holds. */
public class Logger {

	private static final String TAG = "PokktSDK";
	/**
	 * The flag is static, so one setting covers the whole process.
	 */
	private static boolean shouldLog = false;

	public static boolean getShouldLog() {
		return shouldLog;
	}

	public static void setShouldLog(boolean log) {
		shouldLog = log;
	}

	public static void d(String message) {
		if (shouldLog) Log.d(TAG, message);
	}

	public static void i(String message) {
		if (shouldLog) Log.i(TAG, message);
	}

	public static void e(String message) {
		if (shouldLog) Log.e(TAG, message);
	}

	public static void e(String tag, String message) {
		if (shouldLog) Log.e(tag, message);
	}

	public static void printStackTrace(Throwable throwable) {
		printStackTrace("", throwable);
	}

	public static void printStackTrace(String message, Throwable throwable) {
		if (shouldLog) Log.e(TAG, message, throwable);
	}
}
