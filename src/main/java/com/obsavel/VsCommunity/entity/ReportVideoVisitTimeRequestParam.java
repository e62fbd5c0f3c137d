/*
 * Carries who watched which video, the language, the app version name and the visit time of one
 * view report; every field is written only by its setter.
 */
package com.obsavel.VsCommunity.entity;

/**
 * Request of /video/reportVideoVisitTime.htm; the server adds visitTime to the video's view count.
 */
public class ReportVideoVisitTimeRequestParam extends BaseRequestParam {
	private int userId;
	private int videoId;
	private String lang;
	private String versionName;
	/**
	 * An int that defaults to 0 when the setter is never called.
	 */
	private int visitTime;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVisitTime(int visitTime) {
		this.visitTime = visitTime;
	}
}
