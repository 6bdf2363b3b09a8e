/* Stand-in for the Tencent QQ SDK's QQToken: the app id the chat is made for. */
package com.tencent.connect.auth;

public class QQToken {

	final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
