/*
 * Carries the language, app version name and video id of one video-info request; the class only
 * writes these fields through setters and reads none of them back.
 */
package com.obsavel.VsCommunity.entity;

/**
 * Request of /contest/getVideoInfo.htm for one video.
 */
public class ContestVideoDetailParam extends BaseRequestParam {
	private String lang;
	private String versionName;
	private int videoId;

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
}
