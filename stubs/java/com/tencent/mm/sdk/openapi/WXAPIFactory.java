/* Stand-in for the WeChat SDK's WXAPIFactory: an API object that accepts its own app id. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return appId.equals(id);
			}
		};
	}
}
