/*
 * Stand-in for the Tencent QQ SDK's WPA, which hands a chat to the QQ app: it opens the chat with
 * the given number through an ACTION_VIEW intent and answers 0, or -1 when nothing takes it.
 */
package com.tencent.open.wpa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;

public class WPA {

	public WPA(Context context, QQToken token) {
	}

	public int startWPAConversation(Activity activity, String qq, String text) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1&src_type=web&web_src=" + Uri.encode(text)));
		try {
			activity.startActivity(intent);
			return 0;
		} catch (ActivityNotFoundException e) {
			return -1;
		}
	}
}
