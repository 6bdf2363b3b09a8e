/*
 * Shows one article's title, time, platform and HTML body, loaded from one of two endpoints. The
 * "type" intent extra picks the endpoint: "exp" calls httpUseDetial and "news" calls
 * httpNewsDetial, each passing the "id" extra. Both requests sign the id, and on success both fill
 * the same three TextViews and the WebView. They differ only in the URL constant and the JSON
 * field names they read.
 */
package com.pelnodor.jufenbao.module.home.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UseExplainDetialActivity extends BaseActivity {

	@ViewInject(R.id.tv_pingtai)
	private TextView tv_pingtai;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.addtime)
	private TextView addtime;
	@ViewInject(R.id.use_explain_detial)
	private WebView webView;
	/**
	 * Both come from the launching intent; type is dereferenced in onCreate, so the intent must
	 * carry a "type" extra.
	 */
	private String id;
	private String type;
	private ToastUtils toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_use_explain_detial);
		ViewUtils.inject(this);
		toast = new ToastUtils(this);
		setLeftShow(1, R.drawable.img30);
		backLeft_V();
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		// A type other than "exp" or "news" sets no title and starts no request, which leaves the
		// views empty.
		if (type.equals("exp")) {
			setTitle_V("使用说明");
			httpUseDetial(id);
		} else if (type.equals("news")) {
			setTitle_V("VIP专区");
			httpNewsDetial(id);
		}
	}

	/**
	 * Reads article_title, article_cteatetime, article_platform and article_content from the
	 * Response object of the news endpoint.
	 */
	private void httpNewsDetial(String id) {
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("id", id));
		String sign = GetSign.genPackageSign(pair);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.GetNewsDetial, params,
				new RequestCallBack<String>() {

					// A network failure shows nothing, and the screen stays as it is.
					@Override
					public void onFailure(HttpException error, String message) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String jsonString = response.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							// ErrCode 1 shows the server's message and closes the screen. Other
							// non-zero codes change nothing.
							switch (Integer.valueOf(Errcode)) {
							case 0:
								JSONObject obj = new JSONObject(Response);
								tv_title.setText(obj.getString("article_title"));
								addtime.setText(obj
										.getString("article_cteatetime"));
								tv_pingtai.setText(obj
										.getString("article_platform"));
								// The HTML string is rendered directly with an about:blank base,
								// so relative links in the content have no base to resolve
								// against.
								webView.loadDataWithBaseURL("about:blank",
										obj.getString("article_content"),
										"text/html", "utf-8", null);
								break;
							case 1:
								toast.toast(Errmsg);
								UseExplainDetialActivity.this.finish();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Same flow as httpNewsDetial, but reads the title, addtime, platform and content fields from
	 * the usage-detail endpoint.
	 */
	private void httpUseDetial(String id) {
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("id", id));
		String sign = GetSign.genPackageSign(pair);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.GetUseDetial, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String jsonString = response.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							switch (Integer.valueOf(Errcode)) {
							case 0:
								JSONObject obj = new JSONObject(Response);
								tv_title.setText(obj.getString("title"));
								addtime.setText(obj.getString("addtime"));
								tv_pingtai.setText(obj.getString("platform"));
								webView.loadDataWithBaseURL("about:blank",
										obj.getString("content"), "text/html",
										"utf-8", null);
								break;
							case 1:
								toast.toast(Errmsg);
								UseExplainDetialActivity.this.finish();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
}
