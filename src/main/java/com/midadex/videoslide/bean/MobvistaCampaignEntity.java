package com.midadex.videoslide.bean;

import com.midadex.videoslide.adapi.PreClickLoader;

/**
 * One campaign of the Mobvista lite API, as adapi.AdLoader hands it over. adTime (when it was
 * received) and preClickResult (the resolved click URL) are kept by the client.
 */
public class MobvistaCampaignEntity {
	private long id;
	private String title;
	private String appDesc;
	private String iconUrl;
	private String packageName;
	private String clickUrl;
	private String impressionUrl;
	private String noticeUrl;
	private boolean preClick;
	private PreClickLoader.PreClickResult preClickResult;
	private long adTime;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public boolean isPreClick() {
		return preClick;
	}

	public PreClickLoader.PreClickResult getPreClickResult() {
		return preClickResult;
	}

	public void setPreClickResult(PreClickLoader.PreClickResult preClickResult) {
		this.preClickResult = preClickResult;
	}

	public long getAdTime() {
		return adTime;
	}

	public void setAdTime(long adTime) {
		this.adTime = adTime;
	}
}
