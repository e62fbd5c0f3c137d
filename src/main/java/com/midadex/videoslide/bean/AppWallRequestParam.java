package com.midadex.videoslide.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request of /appClient/getAppWallData.htm with the Google Play flag (1 or 0) and the
 * comma-joined ad networks of the app wall.
 */
public class AppWallRequestParam extends BaseRequestParam {
	private int isGoogleplay;
	private String suportedChannels;

	public void setIsGoogleplay(int isGoogleplay) {
		this.isGoogleplay = isGoogleplay;
	}

	public void setSuportedChannels(String suportedChannels) {
		this.suportedChannels = suportedChannels;
	}
}
