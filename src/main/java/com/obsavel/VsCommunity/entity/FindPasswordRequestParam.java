/*
 * Holds the single email field of the password-reset request, set through its one setter.
 */
package com.obsavel.VsCommunity.entity;

/**
 * Request of /user/forgetPswd.htm.
 */
public class FindPasswordRequestParam extends BaseRequestParam {
	private String email;

	public void setEmail(String email) {
		this.email = email;
	}
}
