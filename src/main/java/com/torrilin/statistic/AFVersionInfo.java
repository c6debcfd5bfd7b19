/*
 * An AFData record that a parser fills with one app version: id, description, a numeric version,
 * its name, a download URL and an update flag. Only the version and the download URL can be read
 * back here, and parceling writes nothing but the id inherited from AFData.
 */
package com.torrilin.statistic;

import com.torrilin.network.AFData;

public class AFVersionInfo extends AFData {
	private String appId;
	private String desc;
	private float version;
	private String versionName;
	private String downloadUrl;
	private boolean isUpdate;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	public float getVersion() {
		return version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setIsUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
}
