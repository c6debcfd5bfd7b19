/*
 * Holds app-wide settings in one lazily created instance. Init stores the app id, name, base
 * directory, URLs, market, preference name and section id, then loads the ad settings. Ad ids and
 * flags live in the SharedPreferences file named by the setting passed to Init, so Init must run
 * before the ad methods. setmAdInfo writes to that file, and loadAdInfo reads it back on a later
 * Init.
 */
package com.torrilin.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrilin.statistic.AFAppAdInfo;

import java.io.File;

public class ConfigManager {
	private static ConfigManager instance = null;

	private String mDir;
	private String mAppID;
	private String mRootURL;
	private String mConfigRoot;
	private String mAppName;
	private String mSetting;
	private int mMarket;
	private AFAppAdInfo mAdInfo;
    private int sectionId;

	public static ConfigManager GetInstance() {
		if (instance == null)
			instance = new ConfigManager();
		return instance;
	}

	/**
	 * Always returns true. The setting must be stored before loadAdInfo runs, because it names the
	 * preference file.
	 */
	public boolean Init(Context context, String appid, String appName,
			String dir, String rootURL, String configRootURL, int market,
			String setting, int sectionId) {
		mAppID = appid;
		mAppName = appName;
		mDir = dir;
		mRootURL = rootURL;
		mConfigRoot = configRootURL;
		mMarket = market;
		mSetting = setting;
        this.sectionId = sectionId;
		loadAdInfo(context);
		return true;
	}

	public String getDir() {
		return mDir;
	}

	public String GetAppID() {
		return mAppID;
	}

	public String getRootURL() {
		return mRootURL;
	}

	public String getSetting() {
		return mSetting;
	}
	public String getConfigRoot() {
		return mConfigRoot;
	}

	/**
	 * Derived from the base directory: for example, "/sdcard/app" gives "/sdcard/app/cache".
	 * GetTmpDir appends "tmp" the same way.
	 */
	public String GetCacheDir() {
		return mDir + File.separator + "cache";
	}

	public String GetTmpDir() {
		return mDir + File.separator + "tmp";
	}

	public int GetMarket() {
		return mMarket;
	}

	/**
	 * Returns the name exactly as it was given to Init; no characters are removed here.
	 */
	public String GetAppNameNoSpace() {
		return mAppName;
	}


	public AFAppAdInfo getmAdInfo() {
		return mAdInfo;
	}

	/**
	 * A null argument is ignored and the current ad info stays. Otherwise the info is kept in
	 * memory and its four fields are written synchronously with commit.
	 */
	public void setmAdInfo(Context context, AFAppAdInfo adInfo) {
		if(adInfo!=null){
			this.mAdInfo = adInfo;
			SharedPreferences settings=context.getSharedPreferences(mSetting, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=settings.edit();
			editor.putString("bannerId", adInfo.getBannerAdId());
			editor.putString("interId", adInfo.getInterAdId());
			editor.putBoolean("enableBanner", adInfo.isEnableBanner());
			editor.putBoolean("enableInter", adInfo.isEnableInter());
			editor.commit();			
		}		
	}
	
	public void loadAdInfo(Context context){
		mAdInfo = new AFAppAdInfo();
		SharedPreferences settings=context.getSharedPreferences(mSetting, Context.MODE_PRIVATE);
		// Missing keys fall back to an id of "0" and disabled flags, which is what a first run
		// sees.
		mAdInfo.setBannerAdId(settings.getString("bannerId", "0"));
		mAdInfo.setInterAdId(settings.getString("interId", "0"));
		mAdInfo.setEnableBanner(settings.getBoolean("enableBanner", false));
		mAdInfo.setEnableInter(settings.getBoolean("enableInter", false));
	}

    public int getSectionId() {
        return sectionId;
    }
}
