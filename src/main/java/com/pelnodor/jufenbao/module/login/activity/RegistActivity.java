/*
 * Collects a mobile number, a verification code and a password typed twice, then hands the number
 * and password to InfoActivity. Sending a code calls the code endpoint with a signed query and
 * starts a 60-second countdown on the button. A successful reply locks the number field and stores
 * the returned code, which Next compares with the typed code before checking the passwords. A
 * "regist_succ" broadcast closes the screen, and onDestroy stops the timer and removes the
 * receiver.
 */
package com.pelnodor.jufenbao.module.login.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.Utils;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号、验证码、两次密码，下一步完善资料
 */
public class RegistActivity extends Activity {

	@ViewInject(R.id.regist_mobile)EditText regist_mobile;
	@ViewInject(R.id.regist_getcode)TextView regist_getcode;
	@ViewInject(R.id.regist_code)EditText regist_code;
	@ViewInject(R.id.regist_pwd)EditText regist_pwd;
	@ViewInject(R.id.regist_pwd2)EditText regist_pwd2;

	/**
	 * Empty until a code request succeeds, so an empty input is caught first and no non-empty
	 * input can match it.
	 */
	private String code = "";
	private ToastUtils toast;
	private TimerTask wait;
	private Timer timer = new Timer();
	private int time;

	// 完善资料注册成功后关闭本界面
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		ViewUtils.inject(this);
		toast = new ToastUtils(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("regist_succ");
		// Registered here and removed in onDestroy; the pair must stay matched, or
		// unregisterReceiver throws.
		registerReceiver(mReceiver, mFilter);
	}

	@OnClick({ R.id.regist_left, R.id.regist_getcode, R.id.ll_login, R.id.tv_next })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.regist_left:
		case R.id.ll_login:
			finish();
			break;
		case R.id.regist_getcode:
			// 发送验证码
			if (regist_getcode.getText().toString().equals("发送验证码")) {
				if (Utils.isMobileNum(regist_mobile.getText().toString())) {
					httpGetCode();
					// 倒计时结束后可重新发送
					wait = new TimerTask() {
						@Override
						public void run() {
							// Timer runs tasks on its own thread, so view changes are posted to
							// the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The first tick shows 60; the 61st tick, about 60 seconds in,
									// finds 0, restores the button and cancels the task.
									if (time <= 0) {
										regist_getcode.setEnabled(true);
										regist_getcode.setText("发送验证码");
										wait.cancel();
									} else {
										regist_getcode.setEnabled(false);
										regist_getcode.setText(time + "秒后重新发");
									}
									time--;
								}
							});
						}
					};
					time = 60;
					timer.schedule(wait, 0, 1000);
				} else {
					toast.toast("手机格式有误请重新输入！");
				}
			}
			break;
		case R.id.tv_next:
			// 下一步 验证码 密码 两次验证
			if (TextUtils.isEmpty(regist_code.getText().toString())) {
				toast.toast("请输入验证码！");
			} else if (!code.equals(regist_code.getText().toString())) {
				toast.toast("验证码有误，请重新输入！");
			} else if (TextUtils.isEmpty(regist_pwd.getText().toString())) {
				toast.toast("请设置您的登录密码！");
			} else if (!regist_pwd.getText().toString().equals(regist_pwd2.getText().toString())) {
				// Both fields are cleared on a mismatch, so both must be typed again.
				regist_pwd.setText("");
				regist_pwd2.setText("");
				toast.toast("两次密码不一致，请重新设置！");
			} else {
				Intent it = new Intent(this, InfoActivity.class);
				// Only the number and password travel on, as the "phone" and "password" extras;
				// the code does not.
				it.putExtra("phone", regist_mobile.getText().toString());
				it.putExtra("password", regist_pwd.getText().toString());
				startActivity(it);
			}
			break;
		default:
			break;
		}
	}

	// 获取验证码
	private void httpGetCode() {
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("mobile", regist_mobile.getText().toString()));
		// The sign covers only the mobile pair, which is then sent beside it as query parameters.
		String sign = GetSign.genPackageSign(list);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobile", regist_mobile.getText().toString());
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.REGIST_CODE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");
					// ErrCode arrives as text and is parsed: 0 takes the code from the nested
					// Response JSON, 1 shows ErrMsg, and any other value does nothing.
					switch (Integer.valueOf(Errcode)) {
					case 0:
						// Locking the field keeps the number on screen equal to the one the code
						// was sent for.
						regist_mobile.setEnabled(false);
						code = new JSONObject(Response).getString("code");
						break;
					case 1:
						toast.toast(Errmsg);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				toast.toast("获取数据失败,请检查网络");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks, so they no longer post updates to destroyed views.
		timer.cancel();
		unregisterReceiver(mReceiver);
	}
}
