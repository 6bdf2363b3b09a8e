/*
 * Shows the user's QR code and lets the user save it to the device. onCreate works out a save
 * directory on external storage, with a fixed fallback when storage is not mounted, then sends a
 * signed request for the code. On success it loads two image URLs, one into the code view and one
 * into the background view. Tapping the next-step button opens a yes/no dialog. Choosing yes
 * writes the shown code bitmap as a JPEG and broadcasts a media scan for it. saveFile stores the
 * directory it used in the static foder field, which the dialog reads right after it to build the
 * scan URI.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.model.UserInfoModel;
import com.pelnodor.jufenbao.utils.DialogUtil;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户二维码界面
 *
 */
public class UserCodeActivity extends BaseActivity {

	@ViewInject(R.id.iv_background)
	private ImageView iv_background;
	@ViewInject(R.id.img_ewm)
	private ImageView img_ewm;
	/**
	 * Static save paths are set in onCreate and read by the static saveFile, so saveFile depends
	 * on onCreate having run first.
	 */
	private static String SAVE_PIC_PATH = "";
	private Dialog dlgLong;
	private static String url;
	private static String SAVE_REAL_PATH = "";
	/**
	 * Holds the directory from the latest saveFile call, which the dialog handler reads to locate
	 * the saved file.
	 */
	private static File foder;
	private ToastUtils toast;
	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_user_code);
		ViewUtils.inject(this);
		setTitle_V("我的二维码");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();
		// If external storage is not mounted, the fixed /mnt/sdcard root is used instead.
		SAVE_PIC_PATH = (Environment.getExternalStorageState()
				.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) ? Environment
				.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
		// For example, a storage root of /storage/emulated/0 gives
		// /storage/emulated/0/DCIM/Camera/.
		SAVE_REAL_PATH = SAVE_PIC_PATH + "/DCIM/Camera/";
		toast = new ToastUtils(this);
		UserInfoModel.getUser();
		loader = ImageLoader.getInstance();
		httpGetErwm();
		
	}

	@Override
	@OnClick(R.id.next_step)
	public void onClick(View v) { 
		dlgLong = DialogUtil.showInfoDialog1(this, "", "是否保存该二维码？",
				"是", "否", new BackCall() {
					@Override
					public void deal(int which, Object... obj) {
						switch (which) {
						case R.id.confirm:
							try {
								// The fixed name img01.jpg and the empty sub-path mean each save
								// replaces the previous file in SAVE_REAL_PATH.
								saveFile(((BitmapDrawable) img_ewm.getDrawable()).getBitmap(), "img01.jpg", "");
							     // The scan broadcast asks the media scanner to index the new file
							     // so gallery apps list it.
							     Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );  
					             Uri uri = Uri.fromFile( new File(foder, "img01.jpg") );  
					             intent.setData( uri );  
					             sendBroadcast( intent );
					             toast.toast("保存成功！");
							} catch (IOException e) {
								e.printStackTrace();
								toast.toast("保存失败！");
							}
							// The dialog is dismissed whether the save succeeded or failed.
							dlgLong.dismiss();
							break;
						case R.id.cancel:
							dlgLong.dismiss();
							break;
						}
						super.deal(which, obj);
					}
				});
		dlgLong.show();
	}

	/**
	 * 保存方法
	 */
	public static void saveFile(Bitmap bm, String fileName, String path)
			throws IOException {
		// The sub-path is appended directly, so "" leaves the directory as SAVE_REAL_PATH itself.
		String subForder = SAVE_REAL_PATH + path;
		foder = new File(subForder);
		if (!foder.exists()) {
			foder.mkdirs();
		}
		File myCaptureFile = new File(subForder, fileName);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		// FileOutputStream truncates an existing file, so an older image is fully overwritten.
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			// Writes the image as a JPEG at quality 80.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	private void httpGetErwm(){

		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		// The sign is computed over the same id that is sent in the query, so the two values must
		// stay in step.
		String sign = GetSign.genPackageSign(list);

		// 参数
		RequestParams config = new RequestParams();
		config.addQueryStringParameter("id", ExitApplication.getUser_id());
		config.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, "http://www.shop.example:8001/api/User/GetErwm?", config,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@SuppressWarnings("static-access")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String jsonStr = responseInfo.result.toString();
						JSONObject json = null;
						try {
							json = new JSONObject(jsonStr);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							// Only ErrCode 0 (show the images) and 1 (toast ErrMsg) are handled;
							// any other code does nothing.
							switch (Integer.parseInt(Errcode)) {
							case 0:
								// Response holds a JSON string, so it is parsed a second time to
								// reach its fields.
								JSONObject data = new JSONObject(Response);
								// The "add" URL fills the code image and the "hb" URL fills the
								// background.
								loader.displayImage(data.getString("add"), img_ewm);
								loader.displayImage(data.getString("hb"), iv_background);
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
