/*
 * Small device queries: whether external storage is mounted for reading and writing, and the
 * screen's width and height in pixels from the context's display metrics.
 */
package com.torrilin.tools;

import android.content.Context;
import android.os.Environment;

public class DeviceUtils {
	public static boolean isSDCardOk() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int GetScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int GetScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
