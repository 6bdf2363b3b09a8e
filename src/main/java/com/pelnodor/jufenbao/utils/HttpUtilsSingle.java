/*
 * Sends GET and POST requests through one shared xUtils HttpUtils client, which the static block
 * configures once, and returns response bodies as strings. Each public method wraps the caller's
 * RequestCallBack in an anonymous callback that logs the stage through Loger and then passes the
 * same arguments on to the caller. The POST methods also build a loading dialog from the context
 * before sending and dismiss it when the request ends in success, failure or cancellation. The
 * only shared state is the static client and the lazily created instance.
 */
package com.pelnodor.jufenbao.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * GET请求
 * POST请求
 */
public class HttpUtilsSingle {

	/**
	 * Created on the first getInstentce call and returned on every later call.
	 */
	private static HttpUtilsSingle httputils = null;

	/**
	 * Every request from this class goes through this one client, so any setting changed on it
	 * applies to all of them; 6000 is passed to the constructor as the timeout in milliseconds.
	 */
	private static final HttpUtils http = new HttpUtils(6000);

	static {
		http.configResponseTextCharset("UTF-8");
		// With no cache lifetime, each GET goes to the network rather than reusing an earlier
		// response.
		http.configCurrentHttpCacheExpiry(0);//缓存时间0
	}

	private HttpUtilsSingle() {
	};

	/**
	 * All request methods are static and hold no per-instance state, so the instance exists only
	 * for callers that go through it.
	 */
	public static HttpUtilsSingle getInstentce() {
		if (httputils == null) {
			httputils = new HttpUtilsSingle();
		}
		return httputils;
	}

	public static void doGet(Context context, boolean isdialog, String url,
			final RequestCallBack<String> callBack) {
		// GET requests never show the loading dialog.
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Loger.e("GET--url:" + url);
				callBack.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Loger.e("GET--请求过程:total:" + total + "--current:" + current
						+ "--isUploading:" + isUploading);
				callBack.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Loger.e("GET--请求失败:" + msg);
				// The stack trace is printed before the caller's callback runs, so it appears in
				// the log even if that callback throws.
				error.printStackTrace();
				callBack.onFailure(error, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// result holds the body decoded as UTF-8, per the static block; the whole body is
				// logged, which for a large response means a long log line.
				Loger.i("GET--请求成功:" + responseInfo.result.toString());
				callBack.onSuccess(responseInfo);
			}

			@Override
			public void onCancelled() {
				Loger.e("POST--请求已取消");
				callBack.onCancelled();
			}

		});

	}

	public static void doGet(Context context, boolean isdialog, String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		// The caller's params object is handed to the client unchanged, so the query it carries is
		// exactly what the caller built.
		http.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Loger.e("GET--url:" + url);
				// params may be null, so query parameters are logged only when present, by name
				// alone: their values may be a mobile number or a password.
				if(params!= null){
					StringBuilder names = new StringBuilder();
					for (NameValuePair pair : params.getQueryStringParams()) {
						names.append(pair.getName()).append(' ');
					}
					Loger.e("GET--params:" + names);
				}
				callBack.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Loger.e("GET--请求过程:total:" + total + "--current:" + current
						+ "--isUploading:" + isUploading);
				callBack.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Loger.e("GET--请求失败:" + msg);
				error.printStackTrace();
				callBack.onFailure(error, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Loger.e("GET--请求成功:" + responseInfo.result.toString());
				callBack.onSuccess(responseInfo);
			}

			@Override
			public void onCancelled() {
				Loger.e("POST--请求已取消");
				callBack.onCancelled();
			}

		});
	}

	public static void doPost(Context context, boolean isdialog, String url,
			final RequestCallBack<String> callBack) {
		// Each call has its own dialog, created whenever a context is given, even with isdialog
		// false; the callbacks below dismiss that one. Only show() depends on isdialog.
		final loadingDialog dialog = context == null ? null : loadingDialog.createDialog(context);
		// Without a context there is no dialog, so both the show here and the dismiss calls in the
		// callbacks are skipped.
		if (dialog != null && isdialog) {
			dialog.show();
		}
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Loger.e("POST--url:" + url);
				callBack.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Loger.e("POST--请求过程:total:" + total + "--current:" + current
						+ "--isUploading:" + isUploading);
				callBack.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Each of the three end callbacks dismisses the dialog, because any one of them
				// may be the last call the request makes; onStart and onLoading leave it showing.
				if (dialog != null) {
					dialog.dismiss();
				}
				Loger.e("POST--请求失败:" + msg);
				error.printStackTrace();
				callBack.onFailure(error, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Loger.e("POST--请求成功:" + responseInfo.result.toString());
				callBack.onSuccess(responseInfo);
			}

			@Override
			public void onCancelled() {
				if (dialog != null) {
					dialog.dismiss();
				}
				Loger.e("POST--请求已取消");
				callBack.onCancelled();
			}

		});

	}

	public static void doPost(Context context, boolean isdialog, String url,
			final JSONObject json, final RequestCallBack<String> callBack) {
		final loadingDialog dialog = context == null ? null : loadingDialog.createDialog(context);
		if (dialog != null && isdialog) {
			dialog.show();
		}
		// The request body is the JSON text encoded as UTF-8 and marked application/json; the
		// caller's JSONObject must not be null, since toString is called on it here.
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(json.toString(),
					"UTF-8"));
			params.setHeader("Content-Type", "application/json");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The POST is sent with the body and header built above, and the wrapper callback below
		// forwards each stage to the caller.
		http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Loger.e("POST--url:" + url);
				// Only the field names: the values may hold a password.
				Loger.e("POST--json:" + json.names());
				callBack.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Loger.e("POST--请求过程:total:" + total + "--current:" + current
						+ "--isUploading:" + isUploading);
				callBack.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// This closes the dialog opened for this request only, because every call creates
				// its own dialog.
				if (dialog != null) {
					dialog.dismiss();
				}
				Loger.e("POST--请求失败:" + msg);
				callBack.onFailure(error, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Loger.e("POST--请求成功:" + responseInfo.result.toString());
				callBack.onSuccess(responseInfo);
			}

			@Override
			public void onCancelled() {
				if (dialog != null) {
					dialog.dismiss();
				}
				Loger.e("POST--请求已取消");
				callBack.onCancelled();
			}

		});

	}

}
