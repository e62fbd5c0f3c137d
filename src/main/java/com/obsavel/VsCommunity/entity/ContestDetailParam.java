/*
 * Holds the language, app version name and category id for that request, set only through setters,
 * alongside whatever BaseRequestParam adds.
 */
package com.obsavel.VsCommunity.entity;

/**
 * Request of /contest/getCategoryInfo.htm for one contest.
 */
public class ContestDetailParam extends BaseRequestParam {
	private String lang;
	private String versionName;
	private int categoryId;

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
}
