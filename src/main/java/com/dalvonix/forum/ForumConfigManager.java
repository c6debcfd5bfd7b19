/*
 * Keeps one lazily created shared instance holding a temp directory, an app id and a setting name.
 * Each value stays null until its setter is called, and callers reach them through getInstance.
 */
package com.dalvonix.forum;

public class ForumConfigManager {
	private static ForumConfigManager instance = null;
	private String tmpDir;
	private String dalvonixAppId;
	private String settingName;
	public static ForumConfigManager getInstance(){
		if(instance==null){
			instance = new ForumConfigManager();
		}
		return instance;
	}
	public String getTmpDir() {
		return tmpDir;
	}
	public void setTmpDir(String tmpDir) {
		this.tmpDir = tmpDir;
	}
	public String getDalvonixAppId() {
		return dalvonixAppId;
	}
	public void setDalvonixAppId(String dalvonixAppId) {
		this.dalvonixAppId = dalvonixAppId;
	}
	public String getSettingName() {
		return settingName;
	}
	public void setSettingName(String settingName) {
		this.settingName = settingName;
	}
	
	

}
