/*
 * Holds the email, password, gender, brief, language and register type of a sign-up request, each
 * written through its own setter.
 */
package com.obsavel.VsCommunity.entity;

/**
 * Request of /user/register.htm.
 */
public class RegisterRequestParam extends BaseRequestParam {
	private String email;
	private String password;
	/**
	 * Gender and registerType are ints, so either one stays 0 when its setter is never called.
	 */
	private int gender;
	private String brief;
	private String language;
	private int registerType;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}
}
