/*
 * Keeps the signed-in user's data in memory and in shared preferences as a JSON string under one
 * key. getUserData reads the stored JSON only when nothing is cached, so set and clear update both
 * the cache and the stored copy to keep them in step. The single instance holds the context from
 * its first getInstance call.
 */
package com.dalvonix.forum.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvonix.forum.ForumConfigManager;
import com.dalvonix.forum.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {
	private static final String KeyUserData = "user_data";
	
	private static UserDataManager instance;
	private Context context;
	
	private UserData userData;
	
	public static UserDataManager getInstance(Context context){
		if(instance == null){
			instance = new UserDataManager();
			instance.context = context;
		}
		
		return instance;
	}
	
	/**
	 * Returns null when nothing is stored or the stored text fails to parse. A failed parse leaves
	 * the cache empty, so the next call tries again.
	 */
	public UserData getUserData(){
		UserData userData = null;
		if(this.userData != null){
			userData = this.userData;
		}else{
			SharedPreferences mPref = context.getSharedPreferences(
					ForumConfigManager.getInstance().getSettingName(),
					Context.MODE_APPEND);
			String data = mPref.getString(KeyUserData, null);
			if(data != null){
				try {
					JSONObject obj = new JSONObject(data);
					this.userData =  UserData.parse(obj);
					userData = this.userData;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return userData;
	}
	
	/**
	 * userData must not be null, because toJson is called on it after it has already been cached.
	 */
	public void setUserData(UserData userData){
		this.userData = userData;
		SharedPreferences mPref = context.getSharedPreferences(
				ForumConfigManager.getInstance().getSettingName(),
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(KeyUserData, userData.toJson().toString());
		editor.commit();
	}
	
	public void clearUserData(){
		this.userData = null;
		SharedPreferences mPref = context.getSharedPreferences(
				ForumConfigManager.getInstance().getSettingName(),
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = mPref.edit();
		editor.remove(KeyUserData);
		editor.commit();
	}
}
