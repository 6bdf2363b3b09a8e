/*
 * Signs a user in with a mobile number and password, prefilled from the values saved after an
 * earlier successful login. The form is checked locally, then the mobile number, the password and
 * a sign computed over both are posted. On ErrCode 0 the returned LoginInfo is stored in
 * ExitApplication, in LoginInfo and in shared preferences. The "tag" extra from the launching
 * Intent then decides what follows: "1" closes the screen, "2" opens CenterActivity and closes
 * this one, and any other value leaves the screen open.
 */
package com.pelnodor.jufenbao.module.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.activity.CenterActivity;
import com.pelnodor.jufenbao.module.login.model.LoginInfo;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.PreferenceUtils;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.Utils;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends Activity {
	@ViewInject(R.id.login_mobile)
	EditText login_mobile;
	@ViewInject(R.id.login_pwd)
	EditText login_pwd;
	private ToastUtils toast;
	/**
	 * Read from the launching Intent in onCreate and compared with "1" and "2" only after a
	 * successful login.
	 */
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		toast = new ToastUtils(this);
		tag = getIntent().getStringExtra("tag");
		// Restores the stored account, with empty text when nothing is saved. Both keys are
		// written in httpLogin's success branch.
		login_mobile.setText(PreferenceUtils.getPrefString(this, "mobile", ""));
		login_pwd.setText(PreferenceUtils.getPrefString(this, "password", ""));
	}

	/**
	 * Only the login button validates the form; the other two buttons open their screens without
	 * reading it.
	 */
	@OnClick({ R.id.tv_login, R.id.tv_forget_password, R.id.tv_regist })
	private void onclick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.tv_login:
			// 登录
			if (!Utils.isMobileNum(login_mobile.getText().toString())) {
				toast.toast("亲，手机格式有误！");
				return;
			}
			if (login_pwd.getText().toString().equals("")) {
				toast.toast("亲，请输入密码！");
				return;
			}
			httpLogin();
			break;
		case R.id.tv_forget_password:
			// 忘记密码
			it.setClass(LoginActivity.this, ForgetPwdActivity.class);
			startActivity(it);
			break;
		case R.id.tv_regist:
			// 注册
			it.setClass(LoginActivity.this, RegistActivity.class);
			startActivity(it);
			break;
		}
	}

	private void httpLogin() {
		// The sign is built from the mobile and password pairs, and the same two field values plus
		// the sign form the JSON body.
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("mobile", login_mobile.getText().toString()));
		list.add(new NameValuePairSign("password", login_pwd.getText().toString()));
		// 生成sign签名
		String sign = GetSign.genPackageSign(list);

		// 密码放在POST请求体中，不进URL
		JSONObject params = new JSONObject();
		try {
			params.put("mobile", login_mobile.getText().toString());
			params.put("password", login_pwd.getText().toString());
			params.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtilsSingle.doPost(this, true, Constant.LOGIN, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result.toString();
				try {
					JSONObject json = new JSONObject(jsonString);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");
					Gson gson = new Gson();
					// ErrCode 1 shows the server's message; any other non-zero code leaves the
					// screen unchanged.
					switch (Integer.valueOf(Errcode)) {
					case 0:
						// 登陆成功
						LoginInfo info = gson.fromJson(Response, LoginInfo.class);

						// ===Shared首选项===//
						ExitApplication.setUser_id(info.getUser_id());
						LoginInfo.setLoginInfos(info);
						PreferenceUtils.setPrefString(LoginActivity.this, "mobile", info.getMobile());//保存登录的账号密码；
						// The saved password is the text typed into the field, while the saved
						// mobile comes from the response.
						PreferenceUtils.setPrefString(LoginActivity.this, "password", login_pwd.getText().toString());
						PreferenceUtils.setPrefString(LoginActivity.this, "user_id", info.getUser_id());//保存获取的user_id
						
						if (tag.equals("1")) {
							finish();
						} else if (tag.equals("2")) {
							Intent it = new Intent();
							it.setClass(LoginActivity.this, CenterActivity.class);
							startActivity(it);
							finish();
						}
						break;
					case 1:
						toast.toast(Errmsg);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				toast.toast("获取数据失败,请检查网络");
			}
		});
	}
}
