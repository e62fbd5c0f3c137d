/*
 * Carries one shuffle-icon click report: the page, how many clicks, the ad channel and the icon;
 * as a BaseRequestParam it also carries the base request fields.
 */
package com.midadex.videoslide.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request of /shuffleClient/clickShuffle.htm: clicks on the shuffle icon of a page.
 */
public class OnClickShuffleIconRequest extends BaseRequestParam {
	private String page;
	private int clickCount;
	private String channelId;
	private String iconId;

	public void setPage(String page) {
		this.page = page;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
}
