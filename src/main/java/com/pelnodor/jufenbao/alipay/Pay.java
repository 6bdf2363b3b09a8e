/*
 * Starts an Alipay payment and hands its result back through the caller's Handler. Pay_Pay builds
 * the order string with OrderInfo and RSA-signs it through SignUtils. It then URL-encodes only the
 * signature and appends it with the sign type. PayTask.pay runs on a new thread, and the result
 * string is posted as a Message with what = SDK_PAY_FLAG. The caller's handler must therefore tell
 * results apart by that value.
 */
package com.pelnodor.jufenbao.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Pay {
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Drops every message; Pay_Pay posts to the Handler passed in, not to this one.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};
	public static void Pay_Pay(final Activity context,String subject,String order_no,String price,final Handler mHandler) {
		final String orderInfo = OrderInfo.getOrderInfo(subject, order_no, price);
		String sign =sign(orderInfo);
		LogUtils.e("====sign======="+sign);
		try {
			/**
			* 仅需对sign 做URL编码
			*/
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so in practice this branch is not reached.
			e.printStackTrace();
		}
		// Gives orderInfo + &sign="<encoded>"&sign_type="RSA", the form PayTask.pay takes.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
		+ getSignType();
		LogUtils.e("====payInfo======="+payInfo);

		// pay blocks until the user finishes, which is why it runs off the calling thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
			// 构造PayTask 对象
				PayTask alipay = new PayTask(context);
				String version = alipay.getVersion();
				LogUtils.e("版本号"+version);
			// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				// msg.obj holds the raw result string, and sendMessage hands it to the thread that
				// owns mHandler.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		}
		/**
		* 用商户私钥对订单信息做RSA签名
		*/
		public static String sign(String content) {
			return SignUtils.sign(content,"RSA_PRIVATE_KEY_PLACEHOLDER");
		}
		/**
		* 获取签名方式
		*/
		public static String getSignType() {
			return "sign_type=\"RSA\"";
		}
}
