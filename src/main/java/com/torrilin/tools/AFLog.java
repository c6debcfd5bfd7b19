/*
 * Logs debug and error lines under one tag; String.valueOf turns a null message into the text
 * "null".
 */
package com.torrilin.tools;

import android.util.Log;

public class AFLog {
	private static final String TAG = "AFLog";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
