/*
 * Getter-only login data, plus a static slot that setLoginInfos overwrites on each call.
 */
package com.pelnodor.jufenbao.module.login.model;

/**
 * 登录结果
 */
public class LoginInfo {

	private static LoginInfo loginInfos;

	private String user_id;
	private String mobile;

	public static void setLoginInfos(LoginInfo info) {
		loginInfos = info;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getMobile() {
		return mobile;
	}
}
