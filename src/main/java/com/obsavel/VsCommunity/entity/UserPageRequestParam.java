package com.obsavel.VsCommunity.entity;

/**
 * Request of /user/visitUserPage.htm: visitUserId looks at the page of visitedUserId, videos from startVideoId down.
 */
public class UserPageRequestParam extends BaseRequestParam {
	private int visitedUserId;
	private int visitUserId;
	private int startVideoId;

	public void setVisitedUserId(int visitedUserId) {
		this.visitedUserId = visitedUserId;
	}

	public void setVisitUserId(int visitUserId) {
		this.visitUserId = visitUserId;
	}

	public void setStartVideoId(int startVideoId) {
		this.startVideoId = startVideoId;
	}
}
