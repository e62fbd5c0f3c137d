package com.midadex.videoslide.bean;

/**
 * One banner of the home page's ad flipper. type: 1 opens advert_activity ("Name" or
 * "Name@videoId" under com.midadex.videoslide.activity), 2 shows a dialog, 3 opens advert_url.
 */
public class HomeAdvViewBean {
	public int type;
	public String name;
	public String pic_url;
	public String advert_url;
	public String advert_activity;
}
