/*
 * Sends error and info messages to Logcat under one fixed tag.
 */
package com.pelnodor.jufenbao.utils;

import android.util.Log;

public class Loger {

	private static final String TAG = "jufenbao";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
