/*
 * Shows the VIP service description as HTML in a web view. onCreate sets up the title bar and then
 * calls httpVip, which fetches the content without parameters or a sign. On ErrCode 0 it renders
 * the "content" field of the Response object. On ErrCode 1 it only toasts the server message.
 */
package com.pelnodor.jufenbao.module.home.activity;

import android.os.Bundle;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.views.MyWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPExplainActivity extends BaseActivity {

	@ViewInject(R.id.web_vip_explain)
	private MyWebView web_vip_explain;
	private ToastUtils toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_vipexplain);
		ViewUtils.inject(this);
		toast = new ToastUtils(this);
		setTitle_V("VIP服务");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();
		httpVip();
	}

	private void httpVip() {
		// This doGet overload takes no RequestParams, unlike the signed requests on the other
		// screens.
		HttpUtilsSingle.doGet(this, true, Constant.GetUserVIP,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String jsonStr = response.result.toString();
						try {
							JSONObject json = new JSONObject(jsonStr);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							// parseInt throws NumberFormatException for a non-numeric ErrCode, and
							// the catch below handles only JSONException.
							switch (Integer.parseInt(Errcode)) {
							case 0:
								JSONObject obj = new JSONObject(Response);
								web_vip_explain.loadDataWithBaseURL(
										"about:blank", obj.getString("content"),
										"text/html", "utf-8", null);
								break;
							// Unlike the detail screen, an error code leaves this screen open
							// after the toast.
							case 1:
								toast.toast(Errmsg);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
