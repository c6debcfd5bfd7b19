/*
 * Builds a query string of app and device fields once per process and caches it in a static field,
 * so later calls return the cached string whatever Context they pass. The device id fills three
 * fields. When it cannot be read, string concatenation writes the literal text null into each of
 * them.
 */
package com.dalvonix.forum.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalvonix.forum.ForumConfigManager;

import java.net.URLEncoder;
import java.util.Locale;

public class UrlParams {
	/**
	 * Null until the first getAppParams call fills it.
	 */
	private static String appParams;

	public static String getAppParams(Context context) {
		if (appParams == null) {
			initAppParams(context);
		}
		return appParams;
	}

	private static void initAppParams(Context context) {
		StringBuffer buf = new StringBuffer();
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Stays null where the id may not be read (no phone-state permission, or a recent Android).
        String deviceID = null;
        try {
        	deviceID = tel.getDeviceId();
        } catch (SecurityException e) {
        	e.printStackTrace();
        }
        PackageManager manager = context.getPackageManager();  
        PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // Stays 0 when the package lookup fails.
        int version = 0;
        if (info != null) {
        	version = info.versionCode;  
        }
        String language =  Locale.getDefault().getLanguage();
        
		buf.append("app=" + ForumConfigManager.getInstance().getDalvonixAppId());
		buf.append("&v=" + version);
		buf.append("&ida=" + deviceID);
		buf.append("&lang=" + language);

		// Model names may contain spaces, so this field is URL-encoded; the other fields are
		// appended as they are.
		String model = URLEncoder.encode(Build.MODEL);
		buf.append("&model=" + model);
		buf.append("&osv=" + Build.VERSION.SDK_INT);
		buf.append("&deviceid=" + deviceID);

		buf.append("&phonetype=android");
		buf.append("&osn=android");
		buf.append("&macaddr=NA");
		buf.append("&openudid=" + deviceID);
		// The time zone is a fixed value, not read from the device.
		buf.append("&tz=8");
		buf.append("&jb=0&as=0&mobclix=0");
		
		appParams = buf.toString();
	}
}
