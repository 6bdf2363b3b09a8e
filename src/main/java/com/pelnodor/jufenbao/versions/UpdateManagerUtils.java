/*
 * Checks for a newer release. checkUpdate fetches the version endpoint and compares the server's
 * version_code with the installed versionCode. Only a strictly higher server value leads
 * showUpdate to open a two-button dialog. Confirming opens the download url with ACTION_VIEW, and
 * either choice closes the dialog.
 */
package com.pelnodor.jufenbao.versions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DialogUtil;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：服务器上的版本号大于本机时提示下载
 */
public class UpdateManagerUtils {

	private final Context context;
	/**
	 * Kept in a field because the button callback must dismiss the dialog that showInfoDialog1
	 * returns.
	 */
	private Dialog dlg;

	public UpdateManagerUtils(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		HttpUtilsSingle.doGet(context, false, Constant.VERSION, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json = new JSONObject(response.result);
					// A non-zero ErrCode ends the check silently.
					if (json.getInt("ErrCode") != 0) {
						return;
					}
					// Response holds a JSON object encoded as a string, so it is parsed a second
					// time.
					JSONObject obj = new JSONObject(json.getString("Response"));
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// Equal values do nothing: with server 12 and installed 12, no dialog appears.
					if (obj.getInt("version_code") > installed) {
						showUpdate(obj.getString("version_name"), obj.getString("url"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			// Network failures are ignored, so when offline the check shows nothing.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private void showUpdate(String versionName, final String url) {
		dlg = DialogUtil.showInfoDialog1(context, "版本更新", "发现新版本" + versionName + "，是否下载？", "下载", "以后再说",
				new BackCall() {
					@Override
					public void deal(int which, Object... obj) {
						if (which == R.id.confirm) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						// Runs for both buttons; the dismiss comes after the viewer is started.
						dlg.dismiss();
					}
				});
		dlg.show();
	}
}
