/*
 * Shows the QR-code usage instructions as server-provided HTML in a WebView, with a right title
 * button that opens UserCodeActivity. onCreate sets up the WebView and then requests the content.
 * On success, the content field inside the nested Response JSON is rendered as HTML.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码使用说明界面
 *
 */
public class UserCodeInstructionsActivity extends BaseActivity {

	@ViewInject(R.id.Code_webView)
	private WebView webView;
	private ToastUtils toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_user_code_instructions);
		ViewUtils.inject(this);
		setTitle_V("使用说明");
		setLeftShow(1, R.drawable.img30);
		setRightShow(0, R.string.code);
		backLeft_V();
		WebSettings webSettings = webView.getSettings();

		// Pinch zoom is allowed without on-screen zoom buttons.
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		// Wide viewport together with overview mode scales the page to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 设置字号的大小
		webSettings.setTextSize(WebSettings.TextSize.LARGEST);
		// Focus is requested so the WebView takes touch and key input at once.
		webView.requestFocus();
		webView.requestFocusFromTouch();
		toast = new ToastUtils(this);
		httpGetDirCode();
	}
	/**
	 * ViewUtils.inject in onCreate binds this private method to the right title button.
	 */
	@OnClick(R.id.right)
	private void onclick(View v){
		switch (v.getId()) {
		case R.id.right:
			Intent it = new Intent(this,UserCodeActivity.class);
			startActivity(it);

			break;

		default:
			break;
		}
	}

	private void httpGetDirCode(){

		// Unlike the code request, this call sends no parameters and no signature.
		HttpUtilsSingle.doGet(this, true, "http://www.shop.example:8001/api/User/GetDireqrcode?",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String jsonStr = responseInfo.result.toString();
						JSONObject json = null;
						try {
							json = new JSONObject(jsonStr);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							// Uses the same ErrCode/ErrMsg/Response envelope as the code request;
							// codes other than 0 and 1 are ignored.
							switch (Integer.parseInt(Errcode)) {
							case 0:
								JSONObject data = new JSONObject(Response);
								// The HTML is rendered from the string with about:blank as its
								// base URL and no history URL.
								webView.loadDataWithBaseURL("about:blank", data.getString("content"), "text/html", "utf-8", null);
								break;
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
