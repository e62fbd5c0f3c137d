/*
 * Carries the user id, nickname, language and nickname flag of a profile update; each field has
 * its own setter and nothing is read back.
 */
package com.obsavel.VsCommunity.entity;

/**
 * Request of /user/updateUser.htm (isNick 1: the nickname changes).
 */
public class UserPageModifyParam extends BaseRequestParam {
	private int userId;
	private String nickName;
	private String language;
	/**
	 * An int that stays 0 when the setter is never called.
	 */
	private int isNick;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setIsNick(int isNick) {
		this.isNick = isNick;
	}
}
