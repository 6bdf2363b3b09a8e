/*
 * Collects the remaining profile details for a new account (avatar, sex, age bracket, city,
 * industry and nickname) and submits them with the phone and password passed in through the
 * launching Intent. The sex and age pickers are built once in init. The province and city picker
 * is rebuilt from a bundled JSON resource on each tap, and the industry picker is rebuilt from a
 * server list on each tap. A camera or gallery image comes back through onActivityResult, is
 * shrunk to about 50 KB of bitmap memory and kept as Base64 in file, which submission requires
 * along with an address. On success code 0 the screen broadcasts "regist_succ" and closes.
 */
package com.pelnodor.jufenbao.module.login.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.module.login.model.HangyeModel;
import com.pelnodor.jufenbao.module.login.model.ProvinceBase;
import com.pelnodor.jufenbao.module.login.model.area;
import com.pelnodor.jufenbao.module.login.model.city;
import com.pelnodor.jufenbao.utils.Base64Coder;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DialogUtil;
import com.pelnodor.jufenbao.utils.GetAbserlutePath;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.ZoomBitmap;
import com.pelnodor.jufenbao.views.CircleImageView;
import com.pelnodor.jufenbao.views.pickerview.OptionsPopupWindow;
import com.pelnodor.jufenbao.views.pickerview.OptionsPopupWindow.OnOptionsSelectListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料
 * 
 */
public class InfoActivity extends BaseActivity {
	@ViewInject(R.id.tv_mobile)
	private TextView tv_mobile;
	@ViewInject(R.id.iv_avtr)
	private CircleImageView iv_avtr;
	@ViewInject(R.id.tv_login)
	private TextView tv_login;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.tv_year)
	private TextView tv_year;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_hangye)
	private TextView tv_hangye;
	@ViewInject(R.id.et_nickname)
	private EditText et_nickname;
	/**
	 * The sex and age pickers are built once in init. popHangye stays null until an industry list
	 * has been fetched, and it is replaced on every fetch.
	 */
	private OptionsPopupWindow popSex;
	private OptionsPopupWindow popYear;
	private OptionsPopupWindow popHangye;
	// 省,市，区信息
	private ArrayList<String> options1Items = new ArrayList<String>();
	/**
	 * Parallel to options1Items: entry i holds the city names of province i, so the picker's
	 * province index selects the same position in both lists.
	 */
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	private ArrayList<String> sexList = new ArrayList<String>();
	private ArrayList<String> yearList = new ArrayList<String>();
	/**
	 * province holds the whole parsed list. city and region are reassigned inside the parse loop,
	 * so afterwards they hold only the last province's cities and the last city's areas.
	 */
	private List<ProvinceBase> province;
	private List<city> city;
	private List<area> region;
	List<HangyeModel> hangye = new ArrayList<HangyeModel>();
	/**
	 * Sent as is when no industry is picked; replaced by the id of the chosen HangyeModel.
	 */
	private String industry_id="0";
	private ToastUtils toast;
	/**
	 * Password from the previous screen, sent unchanged in the registration body.
	 */
	private String pwd;
	private String filename;
	/**
	 * Most recent decoded avatar bitmap, replaced on each image result and shown in iv_avtr.
	 */
	private Bitmap upbitmap;
	private String file="";//上传的图片字符串

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_info);
		ViewUtils.inject(this);
		setTitle_V("完善资料");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();
		toast = new ToastUtils(this);
		init();
		tv_mobile.setText(getIntent().getStringExtra("phone"));
		pwd=getIntent().getStringExtra("password");
	}

	/**
	 * Single handler for the six clickable rows. The sex, age and industry pickers dim the window
	 * to 0.6, and their dismiss listeners set it back to 1.
	 */
	@OnClick({ R.id.ll_avtr, R.id.ll_sex, R.id.ll_year, R.id.ll_address, R.id.ll_hangye, R.id.tv_login })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.ll_avtr:
			// 设置好头像，在注册那里调用接口
			Dialog dlg = DialogUtil.ShowPhotoDialog(this, new BackCall() {
				public void deal(int which, Object... obj) {
					switch (which) {
					case R.id.tv_camera:
						// Camera and gallery share request code 2, so onActivityResult tells them
						// apart by whether the result carries a "data" bitmap extra.
						Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(in, 2);
						break;
					case R.id.tv_photos:
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setAction(Intent.ACTION_GET_CONTENT);
						intent.addCategory("android.intent.category.OPENABLE");
						intent.setType("image/*");
						/* 使用Intent.ACTION_GET_CONTENT这个Action */
						intent.putExtra("aspectX", 1);// 输出是X方向的比例
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 80);// 输出X方向的像素
						intent.putExtra("outputY", 80);
						intent.putExtra("crop", "true");// 设置要裁剪
						intent.putExtra("return-data", true);// 是否将数据保留在Bitmap中返回
						/* 取得相片后返回本画面 */
						startActivityForResult(intent, 2);
						break;
					}
					super.deal(which, obj);
				}
			});
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
			// Stretches the shown dialog to the full screen width and pins it to the bottom edge.
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
			params.width = width;
			params.gravity = Gravity.BOTTOM;
			dlg.getWindow().setAttributes(params);
			break;
		case R.id.ll_sex:
			popSex.showAtLocation(tv_sex, Gravity.BOTTOM, 0, 0);
			backgroundAlpha(0.6f);
			break;
		case R.id.ll_year:
			popYear.showAtLocation(tv_year, Gravity.BOTTOM, 0, 0);
			backgroundAlpha(0.6f);
			break;
		case R.id.ll_address:
			// 解析省市区的Json数据
			InputStream inputStream = getResources().openRawResource(R.raw.region);
			// province() clears both option lists before filling them, so repeated taps rebuild
			// the lists rather than append duplicates.
			province(inputStream);
			OptionsPopupWindow pwOptions = new OptionsPopupWindow(this);
			pwOptions.setPicker(options1Items, options2Items, true);
			pwOptions.setSelectOptions(0, 0, 0);
			pwOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {
				public void onOptionsSelect(int options1, int option2, int options3) {
					// Produces "province,city": for example, indices (0, 1) give the first
					// province's name, a comma, and that province's second city name; the third
					// index is ignored.
					String tx = options1Items.get(options1) + "," + options2Items.get(options1).get(option2);
					tv_address.setText(tx);
				}
			});
			// 显示popupWindow，以本页的视图为锚点
			pwOptions.showAtLocation(tv_address, Gravity.BOTTOM, -2, -2);
			break;
		case R.id.ll_hangye:
			httpGetHangye();
			break;
		case R.id.tv_login:
			// Submission needs an avatar and an address. Sex, age, industry and nickname may be
			// blank, and industry then sends "0".
			if(TextUtils.isEmpty(file)){
				toast.toast("亲，请设置头像！");
				return;
			}
			if(TextUtils.isEmpty(tv_address.getText().toString())){
				toast.toast("亲，请选择地址！");
				return;
			}
			// The button stays disabled until one of the network callbacks re-enables it, so a
			// second tap cannot send a duplicate registration.
			tv_login.setEnabled(false);
			tv_login.setFocusable(false);
			tv_login.setFocusableInTouchMode(false);
			httpGetRegist();
			break;
		}
	}

	// 注册
	private void httpGetRegist() {
		// Builds the body from the current view texts. A failure while putting values is only
		// printed, and the request is still sent with whatever keys were added.
		JSONObject json=new JSONObject();
		try {
			json.put("mobile", tv_mobile.getText().toString());
			json.put("password", pwd);
			json.put("sex", tv_sex.getText().toString());
			json.put("age", tv_year.getText().toString());
			json.put("city", tv_address.getText().toString());
			json.put("industry_id", industry_id);
			json.put("user_name", et_nickname.getText().toString());
			json.put("head_portrait", file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtilsSingle.doPost(this, true, Constant.REGIST, json, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				tv_login.setEnabled(true);
				tv_login.setFocusable(true);
				tv_login.setFocusableInTouchMode(true);
				tv_login.requestFocus();
				String jsonString = responseInfo.result.toString();
				try {
					JSONObject json = new JSONObject(jsonString);
					// ErrCode arrives as a string and is parsed to an int. Codes other than 0 and
					// 1 change nothing beyond the button being re-enabled above.
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					// The value is not kept, but a missing "Response" key throws here and skips
					// the switch.
					json.getString("Response");
					switch (Integer.valueOf(Errcode)) {
					case 0:
						//注册成功
						//发广播，让注册界面关闭
						Intent in=new Intent();
						in.setAction("regist_succ");
						sendBroadcast(in);
						finish();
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
				tv_login.setEnabled(true);
				tv_login.setFocusable(true);
				tv_login.setFocusableInTouchMode(true);
				tv_login.requestFocus();
				toast.toast("获取数据失败,请检查网络");
			}
		});
	}

	// 获取行业
	private void httpGetHangye() {
		// Fetches the industry list on every tap and only then builds and shows the picker, so
		// nothing appears unless the request succeeds with code 0.
		HttpUtilsSingle.doGet(this, true, Constant.Hangye, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result.toString();
				try {
					JSONObject json = new JSONObject(jsonString);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");
					Gson gson = new Gson();
					switch (Integer.valueOf(Errcode)) {
					case 0:
						hangye = gson.fromJson(Response, new TypeToken<List<HangyeModel>>() {
						}.getType());
						// hangyeList is filled from hangye in the same order, so a picker index
						// selects matching entries in both. The listener reads the hangye field,
						// which holds this latest list.
						final ArrayList<String> hangyeList = new ArrayList<String>();
						for (int i = 0; i < hangye.size(); i++) {
							hangyeList.add(hangye.get(i).getIndustry());
						}
						popHangye = new OptionsPopupWindow(InfoActivity.this);
						popHangye.setPicker(hangyeList);
						popHangye.setSelectOptions(0);
						popHangye.setOnoptionsSelectListener(new OnOptionsSelectListener() {
							public void onOptionsSelect(int options1, int option2, int options3) {
								industry_id=hangye.get(options1).getId();
								tv_hangye.setText(hangyeList.get(options1));
							}
						});
						popHangye.setOnDismissListener(new OnDismissListener() {
							public void onDismiss() {
								backgroundAlpha(1f);
							}
						});
						popHangye.showAtLocation(tv_hangye, Gravity.BOTTOM, 0, 0);
						backgroundAlpha(0.6f);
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

	/**
	 * Fills the fixed sex and age-bracket lists and builds their pickers. Each picker starts on
	 * its first entry and restores full window opacity when dismissed.
	 */
	private void init() {
		sexList.add("男");
		sexList.add("女");

		yearList.add("70后");
		yearList.add("80后");
		yearList.add("90后");
		yearList.add("00后");
		yearList.add("10后");

		popSex = new OptionsPopupWindow(this);
		popSex.setPicker(sexList);
		popSex.setSelectOptions(0);
		popSex.setOnoptionsSelectListener(new OnOptionsSelectListener() {
			public void onOptionsSelect(int options1, int option2, int options3) {
				tv_sex.setText(sexList.get(options1));
			}
		});
		popSex.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		popYear = new OptionsPopupWindow(this);
		popYear.setPicker(yearList);
		popYear.setSelectOptions(0);
		popYear.setOnoptionsSelectListener(new OnOptionsSelectListener() {
			public void onOptionsSelect(int options1, int option2, int options3) {
				tv_year.setText(yearList.get(options1));
			}
		});
		popYear.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Parses the bundled region JSON, whose "data" array holds provinces, each with a city list,
	 * into the two picker lists. If a JSONException occurs, the lists stay cleared or only partly
	 * filled.
	 */
	private void province(InputStream inputStream) {
		String jsonText = getString(inputStream);
		options1Items.clear();
		options2Items.clear();
		JSONObject jsondata;
		try {
			jsondata = new JSONObject(jsonText);
			Gson gson = new Gson();
			// 省份
			province = gson.fromJson(jsondata.getString("data"), new TypeToken<List<ProvinceBase>>() {
			}.getType());
			Log.e("tag", province.toString());
			for (int i = 0; i < province.size(); i++) {
				options1Items.add(province.get(i).getName());
				// 市区
				city = province.get(i).getCity();
				ArrayList<String> cityItems = new ArrayList<String>();
				ArrayList<ArrayList<String>> areaItems = new ArrayList<ArrayList<String>>();
				for (int j = 0; j < city.size(); j++) {
					cityItems.add(city.get(j).getName());
					region = city.get(j).getArea();
					ArrayList<String> region_son = new ArrayList<String>();
					for (int k = 0; k < region.size(); k++) {
						region_son.add(region.get(k).getName());
					}
					areaItems.add(region_son);
				}
				options2Items.add(cityItems);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole stream as UTF-8 and joins the lines with "\n". A non-empty result therefore
	 * always ends in a newline, and an empty stream gives an empty string.
	 */
	public static String getString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window. Callers pass 0.6 while a picker is open
		// and 1 when it is dismissed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Request code 1 decodes the file named by filename from external storage. Code 2 handles both
	 * camera and gallery results and does nothing when data is null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// 比例压缩
			Bitmap bitmap = BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/" + filename);
			float wight = bitmap.getWidth();
			float height = bitmap.getHeight();
			ZoomBitmap.zoomImage(bitmap, wight / 8, height / 8);
			// The target sizes passed here are one nineteenth of each side; for example, 1900 x
			// 1520 gives 100 x 80.
			upbitmap = ZoomBitmap.zoomImage(bitmap, wight / 19, height / 19);
			iv_avtr.setImageBitmap(upbitmap);
			break;
		case 2:
			if (data != null) {
				upbitmap = null;
				// A camera result carries a thumbnail Bitmap in the "data" extra; otherwise the
				// result URI is resolved to an absolute file path.
				if (data.getExtras() != null && data.getExtras().get("data") != null) {// 相机
					upbitmap = (Bitmap) data.getExtras().get("data");
				} else {// 相册
					String path = data.getDataString();
					// 转化路径
					Uri uri = Uri.parse(path);
					// 获取绝对路径
					String abspath = GetAbserlutePath.getPath(this, uri);
					// Only paths ending in png, jpg or jpeg are loaded. Any other path leaves
					// upbitmap null, so the size step below throws inside the try, file keeps its
					// previous value and the avatar view is cleared.
					if (abspath != null && (abspath.endsWith("png") || abspath.endsWith("jpg") || abspath.endsWith("jpeg"))) {
						upbitmap = ImageLoader.getInstance().loadImageSync("file://" + abspath);
					}
				}
				try {
					// 比例压缩
					double size = getBitmapSize(upbitmap);
					// Scales toward about 50 KB of pixel memory: dividing both sides by sqrt(size
					// / 50) divides the pixel count by size / 50. For example, 800 KB gives times
					// 16 and be 4, so 400 x 500 becomes 100 x 125. A bitmap under 50 KB gives be
					// below 1 and is enlarged.
					double times = size / 50;
					double be = Math.sqrt(times);
					upbitmap = ZoomBitmap.zoomImage(upbitmap, upbitmap.getWidth() / be, upbitmap.getHeight() / be);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality of 100 has no effect, and the encoded size
					// can differ from the 50 KB memory target. The bytes become Base64 text in
					// file, which is sent as head_portrait.
					upbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bytes = baos.toByteArray();
					file = Base64Coder.encodeLines(bytes);
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				iv_avtr.setImageBitmap(upbitmap);
			}
			break;
		}
	}

	/**
	 * Returns the bitmap's pixel memory in whole KB by integer division; for example, a 100 x 100
	 * ARGB_8888 bitmap is 40000 bytes and gives 39. From HONEYCOMB_MR1 up it uses getByteCount;
	 * older versions multiply row bytes by height.
	 */
	@SuppressLint("NewApi")
	public static int getBitmapSize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return bitmap.getByteCount() / 1024;
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount() / 1024;
		}else{
			return bitmap.getRowBytes() * bitmap.getHeight()/1024;
		}
	}
}
