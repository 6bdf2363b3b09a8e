/*
 * Lets the user change their password by checking three fields locally, then posting the old and
 * new password with a signature. Tapping the right title-bar button runs the checks in order and
 * calls httpGetChange only when both new entries match. On success, the stored user id is cleared
 * and LoginActivity opens with tag 2. A pwd_succ broadcast then makes CenterActivity finish
 * itself, and this screen closes. Error code 1 shows the server's ErrMsg.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.login.activity.LoginActivity;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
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

public class ChangePasswordActivity extends BaseActivity {

	@ViewInject(R.id.pwd_old)
	EditText pwd_old;
	@ViewInject(R.id.pwd_new)
	EditText pwd_new;
	@ViewInject(R.id.pwd_new2)
	EditText pwd_new2;
	private ToastUtils toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_change_password);
		
		setTitle_V("修改密码");
		setLeftShow(1, R.drawable.img30);
		setRightShow(0, R.string.save);
		backLeft_V();
		
		// Injection runs after setContentView_V so the three EditText fields can be found in the
		// inflated layout.
		ViewUtils.inject(this);
		toast = new ToastUtils(this);
	}

	@OnClick({ R.id.right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// Checks run in order: old empty, new empty, then new against confirm. An empty
			// confirm with a non-empty new password fails the equality and lands in the mismatch
			// branch.
			if (TextUtils.isEmpty(pwd_old.getText().toString())) {
				toast.toast("亲，请输入您的旧密码");
			} else if (TextUtils.isEmpty(pwd_new.getText().toString())) {
				toast.toast("亲，请输入您的新密码");
			} else if (pwd_new.getText().toString().equals(pwd_new2.getText().toString())) {
				httpGetChange();

			} else {
				// Only the confirm field is cleared, so the new password stays and the user
				// retypes just the repeat.
				pwd_new2.setText("");
				toast.toast("亲，两次密码不一致！请重新输入");
			}
			break;
		}
	}

	private void httpGetChange() {

		// The sign covers user_id, password_old and password. The JSON body below must carry the
		// same three values, plus the sign.
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("user_id", ExitApplication.getUser_id()));
		list.add(new NameValuePairSign("password_old", pwd_old.getText()
				.toString()));
		list.add(new NameValuePairSign("password", pwd_new.getText().toString()));

		String sign = GetSign.genPackageSign(list);

		// 密码放在POST请求体中，不进URL
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", ExitApplication.getUser_id());
			params.put("password_old", pwd_old.getText()
					.toString());
			params.put("password", pwd_new.getText().toString());
			params.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpUtilsSingle.doPost(ChangePasswordActivity.this, true, Constant.update_PWD,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");

							switch (Integer.valueOf(Errcode)) {
							case 0:
								// The stored user id is reset, LoginActivity is started with tag
								// 2, and then pwd_succ is broadcast so CenterActivity's receiver
								// finishes it. Only after that does this screen finish.
								ExitApplication.setUser_id("");
                                Intent it = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                                it.putExtra("tag", "2");
                                startActivity(it);
								Intent in=new Intent();
			                    in.setAction("pwd_succ");
			                    sendBroadcast(in);
								finish();
								toast.toast("修改成功！");
								break;
							// The server reports the failure in ErrMsg, for example a wrong old
							// password, and that text is shown unchanged.
							case 1:
								toast.toast(Errmsg);
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Called when the request itself fails rather than when the server returns
						// an error code.
						toast.toast("获取数据失败,请检查网络");
					}
				});
	}

}
