/*
 * A mutable holder for two ad ids, banner and inter, each paired with a flag that turns it on. The
 * ids start null and both flags start false until the setters are called.
 */
package com.torrilin.statistic;

public class AFAppAdInfo {
	private String bannerAdId;
	private String interAdId;
	private boolean enableBanner;
	private boolean enableInter;

	public String getBannerAdId() {
		return bannerAdId;
	}

	public void setBannerAdId(String bannerAdId) {
		this.bannerAdId = bannerAdId;
	}

	public String getInterAdId() {
		return interAdId;
	}

	public void setInterAdId(String interAdId) {
		this.interAdId = interAdId;
	}

	public boolean isEnableBanner() {
		return enableBanner;
	}

	public void setEnableBanner(boolean enableBanner) {
		this.enableBanner = enableBanner;
	}

	public boolean isEnableInter() {
		return enableInter;
	}

	public void setEnableInter(boolean enableInter) {
		this.enableInter = enableInter;
	}
}
