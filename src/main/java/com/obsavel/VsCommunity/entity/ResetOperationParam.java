package com.obsavel.VsCommunity.entity;

/**
 * An operation that a community web page asked for (like, share, report, comment, follow) and
 * that waits for a login or a confirmation, with the message to show.
 */
public class ResetOperationParam {
	private String msg;
	private String operationName;
	private int videoId;
	private boolean like;
	private String url;
	private int focusedUserId;
	private int focusId;
	private String nickname;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFocusedUserId() {
		return focusedUserId;
	}

	public void setFocusedUserId(int focusedUserId) {
		this.focusedUserId = focusedUserId;
	}

	public int getFocusId() {
		return focusId;
	}

	public void setFocusId(int focusId) {
		this.focusId = focusId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
