/*
 * Stand-in for ShareSDK's PlatformDb: the signed-in account of one platform, kept in the app's
 * SharedPreferences as the service keeps it. Absent values read as "" and 0.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences mPrefs;

	PlatformDb(Context context, String platformName) {
		mPrefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return mPrefs.getString("userId", "");
	}

	public String getUserName() {
		return mPrefs.getString("userName", "");
	}

	public String getToken() {
		return mPrefs.getString("token", "");
	}

	public long getExpiresTime() {
		return mPrefs.getLong("expiresTime", 0);
	}

	public void removeAccount() {
		mPrefs.edit().clear().commit();
	}

	void putAccount(String userId, String userName, String token, long expiresTime) {
		mPrefs.edit().putString("userId", userId).putString("userName", userName)
				.putString("token", token).putLong("expiresTime", expiresTime).commit();
	}

	boolean isValid() {
		return getToken().length() > 0 && getExpiresTime() > System.currentTimeMillis();
	}
}
