/*
 * Holds the user id and the starting focus id of a focus-list request, both ints written by
 * setters.
 */
package com.obsavel.VsCommunity.entity;

/**
 * Request of /user/getFocus.htm.
 */
public class UserInfoFocusListRequestParam extends BaseRequestParam {
	private int userId;
	/**
	 * Stays 0 unless setStartFocusId is called.
	 */
	private int startFocusId;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStartFocusId(int startFocusId) {
		this.startFocusId = startFocusId;
	}
}
