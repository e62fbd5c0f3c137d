package com.midadex.videoslide.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reply of /appClient/getAppWallData.htm: the ad network of the app wall, and the client's IP
 * address and zone code that Glispa requests carry. Field names are the JSON keys.
 */
public class AppWallResponse {
	private String channelName;
	private String clientIp;
	private String zone_code;

	/**
	 * Reads the reply; null when it is not JSON of this shape.
	 */
	public static AppWallResponse parseAppWallResponse(String json) {
		try {
			return new Gson().fromJson(json, AppWallResponse.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getChannelName() {
		return channelName;
	}

	public String getClientIp() {
		return clientIp;
	}

	public String getZone_code() {
		return zone_code;
	}
}
