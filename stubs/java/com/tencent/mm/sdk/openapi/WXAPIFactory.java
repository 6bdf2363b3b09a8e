/* Stand-in for the WeChat SDK's WXAPIFactory: an API object that keeps the registered app id. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return appId.equals(registered);
			}
		};
	}
}
