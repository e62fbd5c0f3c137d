/*
 * Carries the client's request for the shuffle info: the ad networks the app supports at each
 * place, a few int flags, and the app's version, package name and channel. Callers fill it through
 * setters only; no getters are shown, so the values leave the object as its fields.
 */
package com.midadex.videoslide.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request of /shuffleClient/getShuffleInfo.htm. Each *Channels field is the comma-joined list of
 * ad networks the app supports at that place.
 */
public class ShuffleAdsRequestParam extends BaseRequestParam {
	/**
	 * Each *Channels value is stored exactly as given. The setters do not split, check or trim the
	 * comma-joined list, and a null or empty string is kept as it is.
	 */
	private String shuffleSupprtedChannels;
	private String bannerSuportedChannels;
	private String stickerSelectSupportedChannels;
	private String exitappSuportedChannels;
	private String editorchooseSuportedChannels;
	private String shareSuportedChannels;
	private String materialSuportedChannels;
	private String incentiveSupportedChannels;
	/**
	 * These three flags are plain ints, not booleans. The setters accept any int, so the values
	 * used are chosen by the caller.
	 */
	private int isNeedZonecode;
	private int isNotShuffle;
	private int isFirstOpenApp;
	/**
	 * The app's version name and code, the channel it was built for and its package name, all set
	 * by the caller.
	 */
	private String appVerName;
	private int appVerCode;
	private String umengChannel;
	private String pkgName;

	public void setShuffleSupprtedChannels(String shuffleSupprtedChannels) {
		this.shuffleSupprtedChannels = shuffleSupprtedChannels;
	}

	public void setBannerSuportedChannels(String bannerSuportedChannels) {
		this.bannerSuportedChannels = bannerSuportedChannels;
	}

	public void setStickerSelectSupportedChannels(String stickerSelectSupportedChannels) {
		this.stickerSelectSupportedChannels = stickerSelectSupportedChannels;
	}

	public void setExitappSuportedChannels(String exitappSuportedChannels) {
		this.exitappSuportedChannels = exitappSuportedChannels;
	}

	public void setEditorchooseSuportedChannels(String editorchooseSuportedChannels) {
		this.editorchooseSuportedChannels = editorchooseSuportedChannels;
	}

	public void setShareSuportedChannels(String shareSuportedChannels) {
		this.shareSuportedChannels = shareSuportedChannels;
	}

	public void setMaterialSuportedChannels(String materialSuportedChannels) {
		this.materialSuportedChannels = materialSuportedChannels;
	}

	public void setIncentiveSupportedChannels(String incentiveSupportedChannels) {
		this.incentiveSupportedChannels = incentiveSupportedChannels;
	}

	public void setIsNeedZonecode(int isNeedZonecode) {
		this.isNeedZonecode = isNeedZonecode;
	}

	public void setIsNotShuffle(int isNotShuffle) {
		this.isNotShuffle = isNotShuffle;
	}

	public void setIsFirstOpenApp(int isFirstOpenApp) {
		this.isFirstOpenApp = isFirstOpenApp;
	}

	public void setAppVerName(String appVerName) {
		this.appVerName = appVerName;
	}

	public void setAppVerCode(int appVerCode) {
		this.appVerCode = appVerCode;
	}

	public void setUmengChannel(String umengChannel) {
		this.umengChannel = umengChannel;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
