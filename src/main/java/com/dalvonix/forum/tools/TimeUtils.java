/*
 * Turns a Unix time in seconds into a relative Chinese label, and falls back to a yyyy-MM-dd date
 * once the time is a week or more old.
 */
package com.dalvonix.forum.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	public static String convertTime(long time) {
		Date now = new Date();
		long curTime = now.getTime() / 1000;
		String result = "";
		// A future time gives a negative delta and lands in the first branch.
		long delta = curTime - time;
		if (delta < 60) {
			// show as "刚刚"
			result = "刚刚";
		} else if (delta < 30 * 60) {
			// show as "x分钟前"
			result = (delta / 60) + "分钟前";
		} else if (delta < 60 * 60) {
			// Every delta from 30 up to 60 minutes gets this fixed label, so 45 minutes also reads
			// as one hour.
			result = "1小时前";
		} else if (delta < 24 * 60 * 60) {
			// show as "x小时前"
			result = (delta / 3600) + "小时前";
		} else if (delta < 48 * 60 * 60) {
			// show as "1天前"
			result = "1天前";
		} else if (delta < 60 * 60 * 7 * 24) {
			// show as "x天前"
			result = (delta / (3600 * 24)) + "天前";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			result = sdf.format(new Date(time * 1000));
		}
		return result;
	}
}
