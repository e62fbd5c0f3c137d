/*
 * Carries the user id with the old and the new password of a password change; the fields are only
 * written through setters.
 */
package com.obsavel.VsCommunity.entity;

/**
 * Request of /user/updatePassword.htm.
 */
public class ModifyPasswordRequestParam extends BaseRequestParam {
	/**
	 * An int, so a request whose id is never set carries 0.
	 */
	private int userId;
	private String oldPassword;
	private String newPassword;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
