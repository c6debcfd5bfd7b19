/*
 * A process-wide singleton that holds the application context's display metrics, taken on the
 * first getInstance call; later calls ignore the context they pass. Width and height are in
 * pixels, and the scale is the density factor.
 */
package com.torrilin.tools;

import android.content.Context;
import android.util.DisplayMetrics;

public class WWScreenUtils {
	private static WWScreenUtils instance;
	private DisplayMetrics mMetrics;

	private WWScreenUtils(Context context) {
		mMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
	}

	public static synchronized WWScreenUtils getInstance(Context context) {
		if (instance == null)
			instance = new WWScreenUtils(context);
		return instance;
	}

	public int getWidthByPX() {
		return mMetrics.widthPixels;
	}

	public int getHeightByPX() {
		return mMetrics.heightPixels;
	}

	public float getScale() {
		return mMetrics.density;
	}
}
