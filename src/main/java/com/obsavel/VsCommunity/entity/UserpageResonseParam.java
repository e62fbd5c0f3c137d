package com.obsavel.VsCommunity.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.midadex.videoslide.gsonentity.VSContestVideoItem;

import java.util.List;

/**
 * Reply of /user/visitUserPage.htm: the visited user's nickname, account name and icon URL, and
 * their shared videos. Field names are the JSON keys at the top level of the reply.
 */
public class UserpageResonseParam {
	private String nickName;
	private String userFormName;
	private String iconName;
	private List<VideoItem> userVideos;

	/**
	 * Reads the reply; null when it is not JSON of this shape. The reply has the same shape for
	 * the viewer's own page (isSelf) and for another user's page.
	 */
	public static UserpageResonseParam getUserPage(String json, boolean isSelf) {
		try {
			return new Gson().fromJson(json, UserpageResonseParam.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserFormName() {
		return userFormName;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public List<VideoItem> getUserVideos() {
		return userVideos;
	}

	/**
	 * A video of the user's page: the same community video item as in the video lists.
	 */
	public static class VideoItem extends VSContestVideoItem {
		private static final long serialVersionUID = 1L;
	}
}
