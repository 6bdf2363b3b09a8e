/*
 * Keeps the given context, so each call shows a short toast without passing the context again.
 */
package com.pelnodor.jufenbao.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	private final Context context;

	public ToastUtils(Context context) {
		this.context = context;
	}

	public void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
