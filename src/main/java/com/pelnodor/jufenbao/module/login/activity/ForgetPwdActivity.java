/*
 * Runs a two-step password reset on one screen: the user requests a code for a mobile number, then
 * enters the code and a new password twice. The code request is signed with GetSign and sent as a
 * GET to Constant.FORGET_CODE; on ErrCode 0 it locks the number field and keeps the returned code.
 * The next step checks the inputs locally, then sends a signed POST to Constant.FORGET_PWD, and a
 * success dialog closes the screen. One Timer drives the 60-second resend countdown and is
 * cancelled in onDestroy.
 */
package com.pelnodor.jufenbao.module.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DialogUtil;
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

public class ForgetPwdActivity extends Activity {
	
	@ViewInject(R.id.regist_mobile)EditText regist_mobile;
	@ViewInject(R.id.regist_getcode)TextView regist_getcode;
	@ViewInject(R.id.regist_code)EditText regist_code;
	@ViewInject(R.id.regist_pwd)EditText regist_pwd;
	@ViewInject(R.id.regist_pwd2)EditText regist_pwd2;
	
	/**
	 * Starts empty and is set only by a successful code request. Because an empty code field is
	 * rejected before the comparison, the next step cannot pass until a code has arrived.
	 */
	private String code="";
	private ToastUtils		toast;
	private TimerTask		wait;
	private Timer	timer					= new Timer();
	/**
	 * Seconds left in the resend countdown, read and decremented on the UI thread by the timer
	 * task.
	 */
	private int				time;

	@Override
	protected void onDestroy() {
		// 结束倒计时
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		ViewUtils.inject(this);
		toast=new ToastUtils(this);
	}
	
	
	/**
	 * The back arrow and the login link both just finish the activity; the other two IDs are the
	 * send-code button and the next button.
	 */
	@OnClick({R.id.regist_left,R.id.regist_getcode,R.id.ll_login,R.id.tv_next})
	private void onclick(View v){
		switch (v.getId()) {
		case R.id.regist_left:
			finish();
			break;
		// Acts only while the button shows its initial label; during the countdown the label holds
		// the seconds left, so repeated taps do nothing.
		case R.id.regist_getcode:
			//发送验证码
			if(regist_getcode.getText().toString().equals("发送验证码")){
				boolean isMobile = Utils.isMobileNum(regist_mobile.getText().toString());
				// The countdown starts as soon as the request is sent, whether or not the request
				// succeeds.
				if (isMobile) {
					httpGetCode();
					// 倒计时结束后可重新发送
					wait = new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Starting from 60, the first tick (at delay 0) shows 60 and
									// disables the button, and later ticks count down to 1. The
									// 61st tick sees 0, restores the label, enables the button and
									// cancels this task, which leaves the Timer free for the next
									// request.
									if (time <= 0) {
										regist_getcode.setEnabled(true);
										regist_getcode.setFocusable(true);
										regist_getcode.setFocusableInTouchMode(true);
										regist_getcode.requestFocus();
										regist_getcode.setText("发送验证码");
										wait.cancel();
									} else {
										regist_getcode.setEnabled(false);
										regist_getcode.setFocusable(false);
										regist_getcode.setFocusableInTouchMode(false);
										regist_getcode.setText(time
												+ "秒后重新发");
									}
									time--;

								}

							});
						}
					};
					// Set after the task is built but before it is scheduled, so the first tick
					// already reads 60.
					time = 60;

					timer.schedule(wait, 0, 1000);
				} else {
					toast.toast("手机格式有误请重新输入！");
				}
				
			}
			break;

		case R.id.tv_next:
			//下一步 验证码 密码 两次验证
			
			if (!TextUtils.isEmpty(regist_code.getText().toString())) {
				// Compares with the code saved from the last successful code request.
				if (code.equals(regist_code.getText().toString())) {
					//下一步  密码验证
					if (!TextUtils.isEmpty(regist_pwd.getText().toString())) {
						//两次密码登录判定
						if (regist_pwd.getText().toString().equals(regist_pwd2.getText().toString())) {
							
							
							httpGetFind();
							
							
							
						}else{
							// Both password fields are cleared on a mismatch, so the user enters
							// them again from scratch.
							regist_pwd.setText("");
							regist_pwd2.setText("");
							toast.toast("两次密码不一致，请重新设置！");
						}
						
					}else{
						toast.toast("请设置您的登录密码！");
					}
				}else{
					toast.toast("验证码有误，请重新输入！");
				}
			}else{
				toast.toast("请输入验证码！");
			}
			
			break;
		case R.id.ll_login:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	
	// 获取验证码
		private void httpGetCode() {
			List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
			list.add(new NameValuePairSign("mobile", regist_mobile
					.getText().toString()));
			// The sign covers only the mobile number, the same value sent as the query parameter.
			String sign = GetSign.genPackageSign(list);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("mobile", regist_mobile.getText()
					.toString());
			params.addQueryStringParameter("sign", sign);
			HttpUtilsSingle
					.doGet(ForgetPwdActivity.this, true, Constant.FORGET_CODE, params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String jsonString = responseInfo.result
											.toString();
									try {
										JSONObject json = new JSONObject(
												jsonString);
										String Errcode = json
												.getString("ErrCode");
										String Errmsg = json
												.getString("ErrMsg");
										String Response = json
												.getString("Response");
										// ErrCode 0 stores the code and locks the number field so
										// the code stays tied to that number; 1 shows the server's
										// message; any other value is ignored.
										switch (Integer.valueOf(Errcode)) {
										case 0:
											regist_mobile.setEnabled(false);
											JSONObject js=new JSONObject(Response);
											code=js.getString("code");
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
								public void onFailure(HttpException error,
										String msg) {
									toast.toast("获取数据失败,请检查网络");
								}
							});
		}
		
		
		// 重置密码
		private void httpGetFind() {

			List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
			list.add(new NameValuePairSign("mobile", regist_mobile
					.getText().toString()));
			list.add(new NameValuePairSign("password_new", regist_pwd
					.getText().toString()));
			list.add(new NameValuePairSign("code", regist_code.getText().toString()));
			// The sign is computed over mobile, password_new and code, the same three values
			// placed in the body next to it.
			String sign = GetSign.genPackageSign(list);

			// 密码放在POST请求体中，不进URL；验证码随请求发送，由服务器核对
			JSONObject params = new JSONObject();
			try {
				params.put("mobile", regist_mobile.getText()
						.toString());
				params.put("password_new", regist_pwd
						.getText().toString());
				params.put("code", regist_code.getText().toString());
				params.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtilsSingle
					.doPost(ForgetPwdActivity.this, true, Constant.FORGET_PWD, params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String jsonString = responseInfo.result
											.toString();
									try {
										JSONObject json = new JSONObject(
												jsonString);
										String Errcode = json
												.getString("ErrCode");
										String Errmsg = json
												.getString("ErrMsg");
										// The value is unused, but getString throws JSONException
										// when Response is missing, so such a reply ends in the
										// catch and shows nothing.
										json.getString("Response");
										switch (Integer.valueOf(Errcode)) {
										case 0:
											// The dialog shows the server's message, and its
											// callback finishes the activity when it fires.
											DialogUtil.showInfoDialog2(ForgetPwdActivity.this, "提示", Errmsg, new BackCall() {
												@Override
												public void deal(int which, Object... obj) {
													finish();
													super.deal(which, obj);
												}
											}).show();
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
								public void onFailure(HttpException error,
										String msg) {
									toast.toast(
											"获取数据失败,请检查网络");
								}
							});

		}
	
	
	
	
	
	
	
	
	
	
	
}
