/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: a small working
 * HTTP client over HttpURLConnection, with only the members this app calls. Each request runs on a
 * background thread; onStart runs at once, onSuccess and onFailure on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HttpUtils {

	private final int timeout;
	private String charset = "UTF-8";
	private long cacheExpiry;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils(int timeoutMs) {
		timeout = timeoutMs;
	}

	public HttpUtils configResponseTextCharset(String charset) {
		this.charset = charset;
		return this;
	}

	/**
	 * This only switches HttpURLConnection's own caching on for a positive value and keeps no
	 * expiry, unlike xUtils, which caches GET answers in memory for that time.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		cacheExpiry = expiry;
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Unlike xUtils, whose send returns a cancellable HttpHandler and runs requests on a shared
	 * pool, this starts a new Thread per call and returns nothing. onLoading and onCancelled are
	 * never called.
	 */
	public void send(final HttpRequest.HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final String fullUrl = withQuery(url, params);
		callBack.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String text = request(method, fullUrl, params);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(text));
						}
					});
				} catch (final HttpException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private String withQuery(String url, RequestParams params) {
		if (params == null || params.getQueryStringParams().isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		if (url.indexOf('?') < 0) {
			sb.append('?');
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			sb.append('&');
		}
		try {
			boolean first = true;
			for (NameValuePair pair : params.getQueryStringParams()) {
				if (!first) {
					sb.append('&');
				}
				first = false;
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(cacheExpiry > 0);
			conn.setRequestMethod(method.name());
			if (params != null) {
				for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				if (params != null && params.getEntity() != null) {
					params.getEntity().writeTo(out);
				}
				out.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new HttpException(status + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			return buffer.toString(charset);
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
