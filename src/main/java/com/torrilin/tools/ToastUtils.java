/*
 * Shows a short toast from any thread. When called off the main thread it posts the toast to the
 * main looper, because a Toast needs a thread with a looper. The resource overload looks up the
 * string on the calling thread first.
 */
package com.torrilin.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
	public static void showToast(final Context context, final String text) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		};
		// callers also toast from worker threads
		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}
}
