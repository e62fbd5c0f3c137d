/*
 * Holds one ad offer in a form that is the same for every network, so ad walls and shuffle pages
 * can show entries from different networks alike; setters fill it, and only the name and icon path
 * can be read back.
 */
package com.midadex.videoslide.bean;

/**
 * One app offer of an ad wall or shuffle page, whatever network it came from. adObject keeps the
 * network's own entry (a Glispa ad or a Mobvista campaign).
 */
public class AdAppInfo {
	private String appName;
	private String appdis;
	private String appIconPath;
	private String pkgName;
	private String downUrl;
	private String channel;
	/**
	 * Kept as a string, while the Mobvista id has its own long field.
	 */
	private String reponseId;
	private long reponseId_MobVista;
	private String impression_glispa;
	private String click_glispa;
	/**
	 * Typed Object, so a reader must cast it back to the network's own class.
	 */
	private Object adObject;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppdis(String appdis) {
		this.appdis = appdis;
	}

	public String getAppIconPath() {
		return appIconPath;
	}

	public void setAppIconPath(String appIconPath) {
		this.appIconPath = appIconPath;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setReponseId(String reponseId) {
		this.reponseId = reponseId;
	}

	public void setReponseId_MobVista(long reponseId_MobVista) {
		this.reponseId_MobVista = reponseId_MobVista;
	}

	public void setImpression_glispa(String impression_glispa) {
		this.impression_glispa = impression_glispa;
	}

	public void setClick_glispa(String click_glispa) {
		this.click_glispa = click_glispa;
	}

	public void setAdObject(Object adObject) {
		this.adObject = adObject;
	}
}
