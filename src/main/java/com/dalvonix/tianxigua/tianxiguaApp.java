/*
 * Sets up the app when its process starts: it keeps a static instance, starts Flurry and ShareSDK,
 * prepares working directories on external storage, configures ConfigManager and the forum
 * settings, then registers for Mi push when enabled. init runs ConfigManager.Init before initPush
 * because initPush reads the preference file name from ConfigManager.
 */
package com.dalvonix.tianxigua;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.sharesdk.framework.ShareSDK;

import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.tools.FileUtils;
import com.dalvonix.forum.ForumConfigManager;
import com.flurry.android.FlurryAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

public class tianxiguaApp extends Application{
	public static tianxiguaApp instance;
	/**
	 * These paths are set only when the SD card check passes; otherwise they stay null and are
	 * passed on as null to ConfigManager and the forum settings.
	 */
	public static String rootPath;
	public static String tmpDir;
	public static String cacheDir;
	public static String imgDir;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		FlurryAgent.init(this, AppConstants.FlurryKey);
		init();
	}
	
	public static tianxiguaApp getInstance() {
		return instance;
	}
	
	public void init() {
		ShareSDK.initSDK(this);
		if(DeviceUtils.isSDCardOk()) {
			FileUtils fUtils = new FileUtils();
			rootPath = FileUtils.getSDPATH()+AppConstants.Dir;
			tmpDir =  rootPath + File.separator + "tmp";
			cacheDir =  rootPath + File.separator + "cache";
			imgDir = FileUtils.getSDPATH()+File.separator+AppConstants.AppNameNoSpace;
			//app data
			if(!FileUtils.isFileExist(rootPath))
				fUtils.createSDDir(rootPath);
			//tmp dir
			if(!FileUtils.isFileExist(tmpDir)) {
				fUtils.createSDDir(tmpDir);
			} else {
				// An existing tmp directory is emptied at every start, so nothing left there
				// survives a restart.
				FileUtils.delAllFile(tmpDir);
			}
			//cache
			if(!FileUtils.isFileExist(cacheDir)) {
				fUtils.createSDDir(cacheDir);
			}
			if(!FileUtils.isFileExist(imgDir)) {
				fUtils.createSDDir(imgDir);
			}
		}
		// Must come before initPush and the forum setup, which use the settings it configures.
		ConfigManager.GetInstance().Init(getApplicationContext(), AppConstants.AppId, AppConstants.AppNameNoSpace, rootPath, AppConstants.URLRoot, "", AppConstants.Market, AppConstants.SETTING_INFOS, AppConstants.SECIONT_ID);
		initPush();
		ForumConfigManager forumConfig = ForumConfigManager.getInstance();
		forumConfig.setDalvonixAppId("AR_Desktop");
		forumConfig.setTmpDir(tmpDir);
		forumConfig.setSettingName(AppConstants.SETTING_INFOS);
	}
	
	private void initPush() {
		SharedPreferences settings = getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE);
		// Push is on unless the user has stored false under this key.
		boolean push = settings.getBoolean(AppConstants.KeyPushNotify, true);
		
		if(push && shouldInit()) {
			MiPushClient.registerPush(this, AppConstants.XIAOMI_PUSH_ID, AppConstants.XIAOMI_PUSH_APP_KEY);
		}
	}
	
	/**
	 * Application.onCreate runs in every process of the app; this returns true only when the
	 * current pid belongs to the process named after the package, so push registers only from the
	 * main process.
	 */
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
}
