package com.obsavel.VsCommunity.entity;

/**
 * Request of /featrue/getHomepageData.htm (contests and featured videos of the home page).
 */
public class ContestListParam extends BaseRequestParam {
	private String lang;
	private int userId;

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
