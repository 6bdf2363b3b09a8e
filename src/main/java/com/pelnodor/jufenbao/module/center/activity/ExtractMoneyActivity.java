/*
 * Withdrawal screen: on creation it loads the user's withdrawable balance and rules, lets the user
 * attach up to three images, and submits a withdrawal request. Each image slot opens a picker with
 * request code 1, 2 or 3, and onActivityResult uses that code to decode the returned bitmap,
 * PNG-encode it, Base64 it into file, file2 or file3, and show it in the matching ImageView. The
 * submit click checks amount, account and real name, disables the button, then httpTixian posts
 * the form values and the three encoded strings, and its callbacks re-enable the button. Both
 * requests sign only the user id through GetSign and read an ErrCode/ErrMsg/Response envelope from
 * the server.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.utils.Base64Coder;
import com.pelnodor.jufenbao.utils.GetAbserlutePath;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.Utils;
import com.pelnodor.jufenbao.utils.ZoomBitmap;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.views.MyWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.open.utils.Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 * 
 */
public class ExtractMoneyActivity extends BaseActivity {

	/**
	 * Submit button; it is made non-clickable before the POST so a second tap cannot send a
	 * duplicate request until a response or failure arrives.
	 */
	@ViewInject(R.id.tv_tixian)
	private TextView tv_tixian;
	
	@ViewInject(R.id.et_price)
	private EditText et_price;
	
	@ViewInject(R.id.et_alipay_account)
	private EditText et_alipay_account;
	
	@ViewInject(R.id.et_username)
	private EditText et_username;
	
	@ViewInject(R.id.tv_tishi)
	private TextView tv_tishi;
	
	@ViewInject(R.id.webview_icon)
	private MyWebView webView;
	
	private ToastUtils toast;

	@ViewInject(R.id.tv_count_price)
	private TextView tv_count_price;

	
	
	@ViewInject(R.id.iv_add_photo1)
	private ImageView iv_add_photo1;
	
	@ViewInject(R.id.iv_add_photo2)
	private ImageView iv_add_photo2;
	
	@ViewInject(R.id.iv_add_photo3)
	private ImageView iv_add_photo3;
	/**
	 * Base64 PNG text for image slots 1 to 3, sent as img_url1 to img_url3; a slot the user never
	 * fills is sent as an empty string.
	 */
	private String file="";
	private String file2="";
	private String file3="";
	/**
	 * Scratch bitmap shared by all three slots; it holds only the most recently picked image.
	 */
	private Bitmap upbitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_extract_money);
		ViewUtils.inject(this);
		setTitle_V("提现");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();
		toast = new ToastUtils(this);
		// Runs once per creation, so the balance and description shown are not refreshed while the
		// screen stays open.
		httpTixianInfo();
	}

	

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The request code is the slot number passed to startPhoto, so it selects which file field
	    // and ImageView receive the image.
	    switch (requestCode) {
        case 1:
	        
	        if(data!=null){

		        upbitmap=null;
				// A picker that honours return-data puts the bitmap in the "data" extra; otherwise
				// the content URI is resolved to a file path and only png, jpg or jpeg paths are
				// loaded, so any other extension leaves upbitmap null.
				if (data.getExtras() != null && data.getExtras().get("data") != null) {
					upbitmap = (Bitmap) data.getExtras().get("data");
				} else {
					String dataString = data.getDataString();
					Uri uri = Uri.parse(dataString);

					String path = GetAbserlutePath.getPath(this, uri);

					if (path != null && (path.endsWith("png") || path.endsWith("jpg") || path.endsWith("jpeg"))) {
						upbitmap = ImageLoader.getInstance().loadImageSync("file://"+path);
					}
				}
				try {
					 // scale the image down to roughly 50 KB before encoding
					 double imageSzie=getBitmapSize(upbitmap);
					 // Pixel count scales with the square of each side, so sides are divided by
					 // sqrt(size/50): a 200 KB bitmap gives scale 4 and divisor 2, halving width
					 // and height to reach about 50 KB. A 25 KB bitmap gives divisor about 0.71,
					 // so it is enlarged instead.
					 double scale=imageSzie/50;
					 double value_Int=Math.sqrt(scale);
					 upbitmap = ZoomBitmap.zoomImage(upbitmap, upbitmap.getWidth()/value_Int,upbitmap.getHeight()/value_Int);
					 ByteArrayOutputStream baos = new ByteArrayOutputStream();
					 // PNG is lossless, so the quality value 100 has no effect on the output.
					 upbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					 byte[] buffer = baos.toByteArray();
					 baos.close();
					 file=Base64Coder.encodeLines(buffer);
                } catch (Exception e) {
	                e.printStackTrace();
                }
				 
				
				iv_add_photo1.setImageBitmap(upbitmap);
	        }
	        break;

        case 2:
	        if(data!=null){
		        upbitmap=null;
				if (data.getExtras() != null && data.getExtras().get("data") != null) {
					upbitmap = (Bitmap) data.getExtras().get("data");
				} else {
					String dataString = data.getDataString();
					Uri uri = Uri.parse(dataString);

					String path = GetAbserlutePath.getPath(this, uri);

					if (path != null && (path.endsWith("png") || path.endsWith("jpg") || path.endsWith("jpeg"))) {
						upbitmap = ImageLoader.getInstance().loadImageSync("file://"+path);
					}
				}
				 
				 // Slots 2 and 3 encode the bitmap at the size the picker returned, with no
				 // scaling step.
				 try {
					 ByteArrayOutputStream baos = new ByteArrayOutputStream();
					 upbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					 byte[] buffer = baos.toByteArray();
					 
					 baos.close();
					 file2=Base64Coder.encodeLines(buffer);
                } catch (Exception e) {
	                e.printStackTrace();
                }
				iv_add_photo2.setImageBitmap(upbitmap);
	        }
	        
	        break;

        case 3:
	        if(data!=null){

		        upbitmap=null;
				if (data.getExtras() != null && data.getExtras().get("data") != null) {
					upbitmap = (Bitmap) data.getExtras().get("data");
				} else {
					String dataString = data.getDataString();
					Uri uri = Uri.parse(dataString);

					String path = GetAbserlutePath.getPath(this, uri);

					if (path != null && (path.endsWith("png") || path.endsWith("jpg") || path.endsWith("jpeg"))) {
						upbitmap = ImageLoader.getInstance().loadImageSync("file://"+path);
					}
				}
				 
				 try {
					 ByteArrayOutputStream baos = new ByteArrayOutputStream();
					 upbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					 byte[] buffer = baos.toByteArray();
					 baos.close();
					 file3=Base64Coder.encodeLines(buffer);
                } catch (Exception e) {
	                e.printStackTrace();
                }
				
				iv_add_photo3.setImageBitmap(upbitmap);

	        }
	        
	        
	        break;

        default:
	        break;
        }
	    
	    // Called after the slot handling, so the superclass sees every result, including unknown
	    // request codes.
	    super.onActivityResult(requestCode, resultCode, data);
    }


	@SuppressLint("NewApi")
	public static int getBitmapSize(Bitmap bitmap) {			
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // API 19			
				return bitmap.getAllocationByteCount()/1024;		
		}		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) { // API 12			
				return bitmap.getByteCount()/1024;		
		}		
		return bitmap.getRowBytes() * bitmap.getHeight()/1024;			
	}

	

	@OnClick({R.id.iv_add_photo1,R.id.iv_add_photo2,R.id.iv_add_photo3,R.id.tv_tixian})
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_photo1:
			startPhoto(1);

			break;

		case R.id.iv_add_photo2:
			startPhoto(2);
			break;

		case R.id.iv_add_photo3:
			startPhoto(3);
			break;

		case R.id.tv_tixian:
			String money=et_price.getText().toString();
			String alipay_account = et_alipay_account.getText().toString();
			String realname = et_username.getText().toString();
			// The pattern accepts forms such as "12", "12." and ".5" but rejects signs, exponents
			// and empty input; "0" or "0.00" pass the pattern but fail the greater-than-zero test
			// and get the same message.
			if(money.matches("\\d+(\\.\\d*)?|\\.\\d+")&&Double.valueOf(money)>0.00){
				// The account must be an email or a mobile number as judged by Utils; either form
				// is enough.
				if(!Utils.isEmail(alipay_account)&&!Utils.isMobileNum(alipay_account)){
					toast.toast("支付宝账号格式有误！");
					return;
				}
				if(!Util.isEmpty(realname)){
			        	// Disabling happens only after every check has passed, so a rejected form
			        	// leaves the button usable.
			        	tv_tixian.setFocusable(false);
						tv_tixian.setClickable(false);
						tv_tixian.setFocusableInTouchMode(false);
						httpTixian(alipay_account, realname, money);
				}else{
					toast.toast("真实姓名不能为空哦！");
					return;
				}
			}else{
				toast.toast("提现金额不能小于0哦！");
				return;
			}
			
			break;
			
		default:
			break;
		}

	}
	/**
	 * 调用图库和截图的方法
	 */
	private void startPhoto(int requestCode) {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Requests a square 80x80 crop returned inline, which is the case the "data" extra branch
		// in onActivityResult handles.
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent,requestCode);
	}

	private void httpTixianInfo() {
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("user_id", ExitApplication
				.getUser_id()));
		// The signature covers only user_id, and the same value is sent beside it as a query
		// parameter.
		String sign = GetSign.genPackageSign(pair);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id",
				ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true,"http://www.api-server.example:8001/api/"
				 + "User/GetWithdrawInfo?",params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonStr = response.result.toString();
				JSONObject json = null;
				try {
					json = new JSONObject(jsonStr);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");

					// Code 0 fills the screen from the nested Response JSON and code 1 shows the
					// server message; other codes and parse errors change nothing.
					switch (Integer.parseInt(Errcode)) {
					case 0:
						JSONObject obj = new JSONObject(Response);
						tv_count_price.setText("¥" + obj.getString("amount"));
						tv_tishi.setText("  (邀请好友满"+obj.getString("invita")+"人以上才支持提现)");
						// The description is HTML text from the server rendered directly, with a
						// blank base URL.
						webView.loadDataWithBaseURL("about:blank",
								obj.getString("txturl_describe"), "text/html",
								"utf-8", null);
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

			}
		});
	}

	private void httpTixian(String alipay_account,String realname,String money) {
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("id", ExitApplication
				.getUser_id()));
		// Only the user id is signed; the account, name, amount and images in the JSON body are
		// not part of the signature.
		String sign = GetSign.genPackageSign(pair);
		String url = "http://www.api-server.example:8001/api/"
				+ "User/PostMones?id=" + ExitApplication
				.getUser_id() + "&sign=" + sign;
		
		JSONObject json;
        try {
	        json = new JSONObject();
	        // These key names, including "appily", are what the server receives and must not be
	        // renamed on one side only.
	        json.put("appily", alipay_account);
	        json.put("realname", realname);
	        json.put("money", money);
	        json.put("img_url1", file);
	        json.put("img_url2", file2);
	        json.put("img_url3", file3);
	    	HttpUtilsSingle.doPost(this, true,url, json, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					String jsonStr = response.result.toString();
					JSONObject json;
					try {
						json = new JSONObject(jsonStr);
						String Errcode = json.getString("ErrCode");
						String Errmsg = json.getString("ErrMsg");
						String Response = json.getString("Response");
						switch (Integer.parseInt(Errcode)) {
						case 0:
							toast.toast(Errmsg);
							// finish is called before the button is re-enabled; the view calls
							// still run because finish only schedules the activity to close.
							finish();
							tv_tixian.setFocusable(true);
				        	tv_tixian.setClickable(true);
							tv_tixian.setFocusableInTouchMode(true);
							break;
						case 1:
							toast.toast(Errmsg);
							tv_tixian.setFocusable(true);
				        	tv_tixian.setClickable(true);
							tv_tixian.setFocusableInTouchMode(true);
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
					tv_tixian.setFocusable(true);
		        	tv_tixian.setClickable(true);
					tv_tixian.setFocusableInTouchMode(true);
				}
			});
        } catch (JSONException e1) {
	        e1.printStackTrace();
        }
		
	}
}
