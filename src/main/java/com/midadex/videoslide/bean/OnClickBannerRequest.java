package com.midadex.videoslide.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request of /bannerClient/clickBanner.htm: clicks on the banner of a page.
 */
public class OnClickBannerRequest extends BaseRequestParam {
	private String page;
	private int clickCount;
	private String channelId;

	public void setPage(String page) {
		this.page = page;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
