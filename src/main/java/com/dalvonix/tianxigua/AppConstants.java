/*
 * Holds app-wide constants: identifiers, store links, server roots, the data directory name,
 * preference file and key names, push and analytics keys, and the screen height-to-width ratio,
 * all read statically by the other classes.
 */
package com.dalvonix.tianxigua;

public class AppConstants {
	public static final String AppName = "XianYou";
	public static final String AppNameNoSpace = "XianYou";
	public static final String AppId = "com.dalvonix.tianxigua";
	public static final String AppDalvonixId = "AR_Desktop_Android";
	public static final String AppUrl = "market://details?id=com.dalvonix.tianxigua";
	public static final String AppHttpUrl = "https://market.android.com/details?id=com.dalvonix.tianxigua";
	public static final String FacebookId = null;
	public static final String FlurryKey = "YOUR_FLURRY_KEY";
	public static final String dbName = "lock_screen";
	/**
	 * Passed to ConfigManager.Init and to the forum settings as the shared preference file name in
	 * tianxiguaApp.init.
	 */
	public static final String SETTING_INFOS = "wallpaper_setting";
	/**
	 * Appended to the external storage path to form rootPath, the app's data directory.
	 */
	public static final String Dir = ".XianYou";
	public static final String ConfigRoot = "http://conf.vendor-a.example/conf?app=AR_Desktop";
	public static final String URLRoot = "http://forum.vendor-b.example/";
	public static final String SiteUrl = "http://i.vendor-b.example/xyzm/";
	public static final int VERSION = 2;
	
	/**
	 * Boolean preference keys: KeyRating and KeyShare record template unlocks in FlowFragment, and
	 * KeyPushNotify decides push registration, defaulting to true.
	 */
	public static final String KeyShare = "share";
	public static final String KeyRating = "rating";
	public static final String KeyPushNotify = "push";
	public static final String KeyOpenTime = "open_time";
	public static final String KeyFirstUse = "first_use";
	
	public static final String XIAOMI_PUSH_APP_KEY = "YOUR_XIAOMI_APP_KEY";
	public static final String XIAOMI_PUSH_ID = "YOUR_XIAOMI_APP_ID";
	
	/**
	 * Both are passed unchanged to ConfigManager.Init at startup.
	 */
	public static final int Market = 2;
	public static final int SECIONT_ID = 34860;
	
	public static final float HWRatio = 1.775f;
	public static final boolean DEBUG = false;
}
