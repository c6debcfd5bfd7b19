/*
 * Builds the query string of device and app parameters sent with app requests. It is made once, on
 * the first getAppParams call, stored in a static field and returned as is afterwards.
 */
package com.dalvonix.tianxigua.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.util.Locale;

public class UrlParams
{
	private static String appParams;
	public static String getAppParams(Context context)
	{
		// Later calls ignore their context and return the string stored by the first call.
		if (appParams == null) {
			initAppParams(context);
		}

		return appParams;
	}

	private static void initAppParams(Context context)
	{
		StringBuffer buf = new StringBuffer();

		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Stays null where the id may not be read (no phone-state permission, or a recent Android,
		// where the call throws); string concatenation then appends "null".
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

		// Stays 0 if the package's own info cannot be found.
		int version = 0;
		if(info != null)
			version = info.versionCode;

		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();

		buf.append("app=AR_Desktop_Android");
		buf.append("&v="+version);
		buf.append("&ida="+deviceID);
		buf.append("&lang="+language);
		// The one-argument encode uses the platform default charset; the model can contain spaces,
		// while language and the ids are appended unencoded.
		String model = URLEncoder.encode(Build.MODEL);
		buf.append("&model="+model);
		buf.append("&osv="+Build.VERSION.SDK_INT);
		buf.append("&deviceid="+deviceID);
		buf.append("&phonetype=android");
		buf.append("&osn=android");
		buf.append("&macaddr=NA");
		buf.append("&openudid="+deviceID);
		// These values are fixed and do not depend on the device.
		buf.append("&tz=8");
		buf.append("&jb=0&as=0&mobclix=0");

		appParams = buf.toString();
	}
}
