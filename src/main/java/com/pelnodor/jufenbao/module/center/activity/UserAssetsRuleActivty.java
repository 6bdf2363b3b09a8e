/*
 * Shows the rebate rules as HTML in a WebView, fetched once when the page is created.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返利详情规则
 * 
 *
 */
public class UserAssetsRuleActivty extends BaseActivity {
	private ToastUtils toast;

	@ViewInject(R.id.wv_assets_rule)
	WebView wv_assets_rule;

	/** 设置界面 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activty_user_assets_rule);
		ViewUtils.inject(this);

		setTitle_V("返利规则");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();
		toast = new ToastUtils(this);
		
		// Runs once per creation; this page does not reload on resume.
		httpFanliGuize();
	}

	// 用户返利规则
	private void httpFanliGuize() {
		// Requests the address in Constant.GetMyFanli with no query parameters. It expects
		// Response to be a JSON object whose content field holds the HTML.
		HttpUtilsSingle.doGet(this, true, Constant.GetMyFanli,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							JSONObject js = null;
							switch (Integer.valueOf(Errcode)) {
							case 0:
								js = new JSONObject(Response);
								// The content is loaded as UTF-8 text/html with about:blank as the
								// base URL.
								wv_assets_rule.loadDataWithBaseURL(
								"about:blank", js.getString("content"), "text/html", "utf-8",
								null);
								break;
							case 1:
								toast.toast(Errmsg);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A network failure shows nothing here: the WebView stays empty and no toast
					// appears.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}
}
