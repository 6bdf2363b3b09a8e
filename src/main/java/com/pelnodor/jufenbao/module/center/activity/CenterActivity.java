/*
 * Shows the signed-in user's avatar and name and links to the other account screens. Each onResume
 * sends a signed GET for the user's info. A success response is parsed with Gson, stored through
 * UserInfoModel.setUser and shown in the two injected views. A broadcast receiver is registered in
 * onCreate and removed in onDestroy. It listens for the pwd_succ action that
 * ChangePasswordActivity sends after a successful change. The exit button resets the stored user
 * id and closes the screen.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.model.UserInfoModel;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.views.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterActivity extends Activity {

	@ViewInject(R.id.user_avatar)
	CircleImageView user_avatar;
	@ViewInject(R.id.user_name)
	TextView user_name;
	// Closes this screen once the password has been changed
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center);
		
		// Must follow setContentView, since the injector looks up user_avatar and user_name in the
		// inflated layout and binds the OnClick handler below.
		ViewUtils.inject(this);
		toast = new ToastUtils(this);
		
		// The action string must match the one ChangePasswordActivity broadcasts, and this
		// registration is paired with unregisterReceiver in onDestroy.
		IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("pwd_succ");
        registerReceiver(mReceiver, mFilter);
		
	}

	@Override
	protected void onResume() {
		// Fetching here rather than in onCreate reloads the name and avatar each time this screen
		// comes back to the foreground.
		httpGetUserInfo();
		super.onResume();
	}

	private ToastUtils toast;

	@OnClick({ R.id.user_info, R.id.change_password, R.id.user_assets,
			R.id.assets_detail, R.id.user_code, R.id.user_to_weishang,
			R.id.test,R.id.user_exit })
	public void onClick(View v) {
		// One Intent is reused and each case only sets its target class; an id with no case falls
		// to default and does nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_info:
			intent.setClass(CenterActivity.this, UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.change_password:
			intent.setClass(CenterActivity.this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.user_assets:
			intent.setClass(CenterActivity.this, UserAssetsActivity.class);
			startActivity(intent);
			break;
		case R.id.assets_detail:
			intent.setClass(CenterActivity.this, UserAssetsDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.user_code:
			intent.setClass(CenterActivity.this, UserCodeInstructionsActivity.class);
			startActivity(intent);
			break;
		case R.id.user_to_weishang:
			intent.setClass(CenterActivity.this, UserToWeishangActivity.class);
			startActivity(intent);
			break;
		case R.id.user_exit:
		    // Resets the stored user id before closing this screen.
		    ExitApplication.setUser_id("");
		    finish();
			break;
		default:
			break;
		}
	}

	private void httpGetUserInfo() {

		// The sign is computed over the same user_id pair that is sent as a query parameter, so
		// both must stay identical if either is changed.
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("user_id", ExitApplication.getUser_id()));

		String sign = GetSign.genPackageSign(list);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(CenterActivity.this, true, Constant.USER_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							// getString throws JSONException if any of the three keys is missing;
							// the catch below only logs it, so the views stay unchanged.
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");

							Gson gson = new Gson();

							// Only codes 0 and 1 are handled; any other code leaves the screen as
							// it was and shows no message.
							switch (Integer.valueOf(Errcode)) {
							case 0:
								UserInfoModel user_info = gson.fromJson(
										Response, UserInfoModel.class);
								// The parsed model is stored through UserInfoModel.setUser before
								// the avatar and name views are filled from it.
								UserInfoModel.setUser(user_info);

								ImageLoader loader = ImageLoader.getInstance();
								loader.displayImage(user_info.getHead_portrait(), user_avatar);
								user_name.setText(user_info.getUsername());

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
					public void onFailure(HttpException error, String msg) {
						// Called when the request itself fails, as opposed to the server answering
						// with a nonzero ErrCode.
						toast.toast("获取数据失败,请检查网络");
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate so it no longer fires once this activity is
		// destroyed.
		unregisterReceiver(mReceiver);
	}

}
