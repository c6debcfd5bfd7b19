/*
 * Holds fixed server URLs, each built on one shared root address, plus the key name used for
 * stored cookies.
 */
package com.dalvonix.forum;

public class Constants {
	public static final String URLRoot = "http://board.sample-host.example";

	public static final String DiscussUrl = URLRoot + "/ssl/ar_discuss/";
	public static final String Cookies = "Cookies";
	
	public static final String CommentsUrl = URLRoot + "/comments/";

}
