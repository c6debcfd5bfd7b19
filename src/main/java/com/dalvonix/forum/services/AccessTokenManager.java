/*
 * Persists one sign-in token in the app's shared preferences file, named by ForumConfigManager,
 * and reads it back. The stored type number picks which of three key sets holds the uid, token and
 * expiry. writeAccessToken and readAccessToken must therefore agree on which type maps to which
 * keys. clear wipes the whole preferences file, not just these keys.
 */
package com.dalvonix.forum.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvonix.forum.ForumConfigManager;
import com.dalvonix.forum.data.AFAuthAccessToken;

public class AccessTokenManager {

	/**
	 * Integer key whose value selects the key set; 0, the default used when reading, means no
	 * token has been saved.
	 */
	private static final String AUTH_TYPE = "auth_type";

	private static final String	QQ_KEY_UID	= "qq_uid";

	private static final String	QQ_KEY_ACCESS_TOKEN	= "qq_access_token";

	private static final String	QQ_KEY_EXPIRES_IN	= "qq_expires_in";

	private static final String WEIBO_KEY_UID	= "weibo_uid";

	private static final String WEIBO_KEY_ACCESS_TOKEN	= "weibo_access_token";

	private static final String WEIBO_KEY_EXPIRES_IN	= "weibo_expires_in";
	
	private static final String PHONE_KEY_UID = "phone_uid";
	
	private static final String PHONE_KEY_ACCESS_TOKEN = "phone_access_token";
	
	private static final String PHONE_KEY_EXPIRES_IN = "phone_expires_in";




	/**
	 * Writes the type and, for types 1, 2 or 3, that type's uid, token and expiry in one commit.
	 * Any other type stores only the type number, and keys of other types are left as they were. A
	 * null context or token makes this a no-op.
	 */
	public static void writeAccessToken(Context context,
			AFAuthAccessToken mAccessToken) {
		if (context != null && mAccessToken != null) {
			SharedPreferences mPref = context.getSharedPreferences(
					ForumConfigManager.getInstance().getSettingName(),
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = mPref.edit();
			editor.putInt(AUTH_TYPE, mAccessToken.getType());
			if(mAccessToken.getType() == 1){
				editor.putString(QQ_KEY_UID, mAccessToken.getUid());
				editor.putString(QQ_KEY_ACCESS_TOKEN, mAccessToken.getToken());
				editor.putLong(QQ_KEY_EXPIRES_IN, mAccessToken.getExpire());
			}else if(mAccessToken.getType() == 2){
				editor.putString(WEIBO_KEY_UID, mAccessToken.getUid());
				editor.putString(WEIBO_KEY_ACCESS_TOKEN, mAccessToken.getToken());
				editor.putLong(WEIBO_KEY_EXPIRES_IN, mAccessToken.getExpire());
			} else if(mAccessToken.getType() == 3){
				editor.putString(PHONE_KEY_UID, mAccessToken.getUid());
				editor.putString(PHONE_KEY_ACCESS_TOKEN, mAccessToken.getToken());
				editor.putLong(PHONE_KEY_EXPIRES_IN, mAccessToken.getExpire());
			}
			editor.commit();
		}
	}

	/**
	 * Returns null when the context is null or no type has been saved. Otherwise it builds a token
	 * from the keys of the saved type, falling back to "" for strings and 0 for the expiry when a
	 * key is missing. A saved type other than 1, 2 or 3 yields a token with only its type set.
	 */
	public static AFAuthAccessToken readAccessToken(Context context) {
		AFAuthAccessToken mAccessToken = null;
		if (context != null) {
			SharedPreferences mPref = context.getSharedPreferences(
					ForumConfigManager.getInstance().getSettingName(),
					Context.MODE_APPEND);
			int type = mPref.getInt(AUTH_TYPE, 0);
			if(type != 0){
				mAccessToken = new AFAuthAccessToken();
				mAccessToken.setType(type);
				if(type == 1){
					mAccessToken.setUid(mPref
							.getString(QQ_KEY_UID, ""));
					mAccessToken.setToken(mPref.getString(QQ_KEY_ACCESS_TOKEN,
							""));
					mAccessToken.setExpire(mPref.getLong(QQ_KEY_EXPIRES_IN,
							0));
				}else if(type == 2){
					mAccessToken.setUid(mPref
							.getString(WEIBO_KEY_UID, ""));
					mAccessToken.setToken(mPref.getString(WEIBO_KEY_ACCESS_TOKEN,
							""));
					mAccessToken.setExpire(mPref.getLong(WEIBO_KEY_EXPIRES_IN,
							0));
				} else if(type == 3){
					mAccessToken.setUid(mPref
							.getString(PHONE_KEY_UID, ""));
					mAccessToken.setToken(mPref.getString(PHONE_KEY_ACCESS_TOKEN,
							""));
					mAccessToken.setExpire(mPref.getLong(PHONE_KEY_EXPIRES_IN,
							0));
				}
			}
		}
		return mAccessToken;
	}

	/**
	 * Clears every entry in the shared preferences file, including entries other classes keep
	 * there, such as the user data saved by UserDataManager under the same settings name.
	 */
	public static void clear(Context context) {
		if (context != null) {
			SharedPreferences mPref = context.getSharedPreferences(
					ForumConfigManager.getInstance().getSettingName(),
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = mPref.edit();
			editor.clear();
			editor.commit();
		}
	}
}
