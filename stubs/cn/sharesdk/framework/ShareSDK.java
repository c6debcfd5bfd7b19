/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK, 2.x), the share and sign-in
 * service. Not rebuilt: it hands out Platform objects that answer as for a user who agrees.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Platform getPlatform(Context context, String name) {
		if (sContext == null) {
			throw new IllegalStateException("the share stand-in has no context yet: initSDK was not called");
		}
		return new Platform(sContext, name);
	}
}
