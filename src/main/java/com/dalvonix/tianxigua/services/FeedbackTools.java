/*
 * Reports user actions on a named theme (click, share, make) and app opens. Each call builds a GET
 * URL with the app's common query parameters, logs it, and hands it to a new WWRequestTask that is
 * executed without reading any result.
 */
package com.dalvonix.tianxigua.services;

import android.content.Context;

import com.torrilin.network.WWRequestTask;
import com.torrilin.tools.AFLog;
import com.dalvonix.tianxigua.utils.UrlParams;

import java.net.URLEncoder;

public class FeedbackTools {
	public static void postClick(Context c, String tname) {
		post(c, tname, "click");
	}
	public static void postShare(Context c, String tname) {
		post(c, tname, "share");
	}
	public static void postMake(Context c, String tname) {
		post(c, tname, "make");
	}

	private static void post(Context c, String tname, String action) {
		StringBuffer urlbuf = new StringBuffer();
		urlbuf.append("http://forum.themes.example/");
		urlbuf.append("apiv3/theme/feedback");
		// Only the theme name is URL-encoded; the action values are fixed words that need no
		// escaping.
		urlbuf.append("?name="+URLEncoder.encode(tname));
		urlbuf.append("&action="+action);
		urlbuf.append("&"+UrlParams.getAppParams(c));
		AFLog.d(urlbuf.toString());
		WWRequestTask task = new WWRequestTask(c, urlbuf.toString());
		task.execute();
	}
	public static void openLog(Context c) {
		StringBuffer urlbuf = new StringBuffer();
		urlbuf.append("http://stats.themes.example/1/openlog");
		urlbuf.append("?"+UrlParams.getAppParams(c));
		AFLog.d(urlbuf.toString());
		WWRequestTask task = new WWRequestTask(c, urlbuf.toString());
		task.execute();
	}
}
