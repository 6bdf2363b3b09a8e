/*
 * WebView subclass with only the layout-inflation constructor; it adds no behaviour of its own.
 */
package com.pelnodor.jufenbao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示服务器HTML说明的WebView
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
