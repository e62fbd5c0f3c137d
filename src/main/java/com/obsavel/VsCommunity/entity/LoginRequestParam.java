/*
 * Holds the login type, user name and password of a login request as three strings, each set
 * independently; the class reads none of them back.
 */
package com.obsavel.VsCommunity.entity;

/**
 * Request of /user/login.htm.
 */
public class LoginRequestParam extends BaseRequestParam {
	private String loginType;
	private String username;
	private String password;

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
