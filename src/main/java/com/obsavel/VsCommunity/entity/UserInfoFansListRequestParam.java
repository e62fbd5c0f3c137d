/*
 * Holds the user id and the starting fan id of a fan-list request, both ints written by setters.
 */
package com.obsavel.VsCommunity.entity;

/**
 * Request of /user/getFans.htm.
 */
public class UserInfoFansListRequestParam extends BaseRequestParam {
	private int userId;
	/**
	 * Stays 0 unless setStartFansId is called.
	 */
	private int startFansId;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStartFansId(int startFansId) {
		this.startFansId = startFansId;
	}
}
