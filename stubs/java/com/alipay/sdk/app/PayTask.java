/*
 * Stand-in for the Alipay SDK's PayTask, a billing service that can't be had here. It answers
 * unpaid, in the SDK's result form. Only test code switches it to paid; paid, it tells the order's
 * notify_url that the order was paid, as the payment service's server would, and answers 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayTask {

	private static boolean paid = false;

	public PayTask(Activity activity) {
	}

	public String getVersion() {
		return "stand-in";
	}

	public String pay(String payInfo, boolean showLoading) {
		if (!paid) {
			return "resultStatus={4000};memo={订单支付失败};result={}";
		}
		try {
			String notify = field(payInfo, "notify_url") + "?out_trade_no="
					+ URLEncoder.encode(field(payInfo, "out_trade_no"), "UTF-8") + "&total_fee="
					+ URLEncoder.encode(field(payInfo, "total_fee"), "UTF-8") + "&trade_status=TRADE_SUCCESS";
			HttpURLConnection conn = (HttpURLConnection) new URL(notify).openConnection();
			int status = conn.getResponseCode();
			conn.disconnect();
			if (status != 200) {
				return "resultStatus={6002};memo={网络连接出错};result={}";
			}
		} catch (IOException e) {
			return "resultStatus={6002};memo={网络连接出错};result={}";
		}
		return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
	}

	private static String field(String payInfo, String name) {
		int start = payInfo.indexOf(name + "=\"") + name.length() + 2;
		return payInfo.substring(start, payInfo.indexOf('"', start));
	}
}
