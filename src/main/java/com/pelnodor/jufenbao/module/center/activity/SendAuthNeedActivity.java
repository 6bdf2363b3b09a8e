/*
 * Lets the user pick a demand category, type text, attach pictures in three image slots and post
 * it all to the server. Tapping need_type fetches the category list over GET and shows it in a
 * popup; choosing an entry sets demand_id and the label. Tapping a grid cell records pos and opens
 * a photo dialog; gallery and camera both return with request code 2, and onActivityResult shrinks
 * the bitmap, places it in sendList and stores a Base64 JPEG in img_url1, img_url2 or img_url3.
 * The right button posts only once demand_id is set, sending demand_id, content and the three
 * image strings as JSON.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.adapter.SendWSImgAdapter;
import com.pelnodor.jufenbao.module.center.model.SendImgModel;
import com.pelnodor.jufenbao.module.home.model.NeedTypeModel;
import com.pelnodor.jufenbao.module.login.adapter.SelectNeedTitleAdapter;
import com.pelnodor.jufenbao.utils.DialogUtil;
import com.pelnodor.jufenbao.utils.GetAbserlutePath;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.ZoomBitmap;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.views.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户发布认证需求界面
 */
public class SendAuthNeedActivity extends BaseActivity {
	/**
	 * Its text becomes the content field of the posted JSON.
	 */
	@ViewInject(R.id.et_content)
	private EditText et_content;
	
	
	/**
	 * Grid of image previews; the tapped cell decides which slot the next picture fills.
	 */
	@ViewInject(R.id.iv_photo)
	private MyGridView iv_photo;
	
	
	/**
	 * Shows the chosen category title and also anchors and sets the width of the category popup.
	 */
	@ViewInject(R.id.need_type)
	TextView  need_type;
	
	/**
	 * Rebuilt by iniPopupWindow on every successful category fetch, which must run before
	 * showAsDropDown.
	 */
	private PopupWindow myPopWindow;
	
	private SelectNeedTitleAdapter  selectNeedTitleAdapter;
	
	SendWSImgAdapter sendAdapter;
	
	/**
	 * The same list object the adapter holds; onActivityResult edits it in place and then notifies
	 * the adapter.
	 */
	List<SendImgModel> sendList;
	
	
	private ToastUtils toast;
	
	
	/**
	 * Index of the grid cell last tapped, kept in a field because the picture arrives later in
	 * onActivityResult.
	 */
	int pos = 0;
	private Bitmap upbitmap;
	
	/**
	 * Base64 JPEG strings for slots 0, 1 and 2; an unfilled slot stays the empty string and is
	 * posted that way.
	 */
	private String img_url1 ="";
	private String img_url2 ="";
	private String img_url3 ="";
	
	
	
	
	
	
	/**
	 * Id of the chosen category; while empty, the right button refuses to post.
	 */
	String demand_id = "";
	String user_name = "";
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView_V(R.layout.activity_send_auth_need);
			setTitle_V("发布内容");
			setLeftShow(1, R.drawable.img30);
			setRightShow(0, R.string.send);
			backLeft_V();
			
			// Must run after setContentView_V so the @ViewInject fields find their views, and
			// before iv_photo is used below.
			ViewUtils.inject(this);
			toast=new ToastUtils(this);
			
			sendAdapter=new SendWSImgAdapter(this);
			sendList=new ArrayList<SendImgModel>();
			sendAdapter.setList(sendList);
			
			 sendAdapter.setType(2);  //给适配器传递一个type值
			 iv_photo.setAdapter(sendAdapter);
			 
			 
			 iv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos1,
						long id) {
					
					// Saved here because the photo result comes back in a different callback.
					pos=pos1;
					

					final Dialog dlg = DialogUtil.ShowPhotoDialog(SendAuthNeedActivity.this,
							new BackCall() {

								@Override
								public void deal(int which, Object... obj) {

									switch (which) {
									case R.id.tv_photos:// 相册

										Intent intent = new Intent();
										// 无论是哪个版本都是action_get_content
										intent.setAction(Intent.ACTION_GET_CONTENT);
										intent.addCategory(Intent.CATEGORY_OPENABLE);
										// 设置其type为"image/*"
										intent.setType("image/*");
										// Asks the picker for a 1:1 crop of 120x120 returned as a
										// bitmap in the data extra; a picker that ignores these
										// returns a content URI instead, handled by the else
										// branch in onActivityResult.
										intent.putExtra("aspectX", 1);
										intent.putExtra("aspectY", 1);
										intent.putExtra("outputX", 120);
										intent.putExtra("outputY", 120);
										intent.putExtra("crop", "true");
										intent.putExtra("return-data", true);

										startActivityForResult(intent, 2);

										break;
									case R.id.tv_camera:// 拍照
										Intent in = new Intent(
												android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
										

										// Uses the same request code as the gallery, so both
										// results take one path; without an output URI the camera
										// returns a small bitmap in the data extra.
										startActivityForResult(in, 2);

										break;

									}
									super.deal(which, obj);
								}
							});

					dlg.setCanceledOnTouchOutside(true);
					dlg.show();

					
					// 弹出显示在屏幕底部（不会弹出屏幕外）
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metric);
					int width = metric.widthPixels; // 屏幕宽度
					WindowManager.LayoutParams params = dlg.getWindow()
							.getAttributes();
					// Stretches the dialog to the full screen width and pins it to the bottom
					// edge.
					params.width = width;
					params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					dlg.getWindow().setAttributes(params);

				
				}
			});
			 
			
			
		
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			
		}
		
	@OnClick({ R.id.right, R.id.need_type })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.need_type://需求类型
			httpGetdemandlist();
	      break;
		case R.id.right://发布
			// Guards posting until a category has been picked from the popup.
			if ("".equals(demand_id)) {
				
				toast.toast("请选择分类");
			}else{
				
				 httpGetdemand();
			}
			 
		 break;
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results that come back without an Intent are ignored; resultCode is not checked.
		if (requestCode == 2 && data != null) {

			upbitmap = null;
			// Two sources: a bitmap in the data extra, or a URI resolved to a file path.
			if (data.getExtras() != null && data.getExtras().get("data") != null) {
				upbitmap = (Bitmap) data.getExtras().get("data");
			} else {
				String dataString = data.getDataString();
				Uri uri = Uri.parse(dataString);
				String path = GetAbserlutePath.getPath(this, uri);

				// Only paths ending in png, jpg or jpeg are decoded; anything else leaves upbitmap
				// null and the result is dropped below.
				if (path != null && (path.endsWith("png") || path.endsWith("jpg") || path.endsWith("jpeg"))) {
					// 从本地读取图片
					upbitmap = ImageLoader.getInstance().loadImageSync(
							"file://" + path);
				}

			}
			if (upbitmap == null) {
				// 图片读取失败，不添加
				return;
			}

			// Shrinks here for the preview; bitmapToString shrinks again before encoding.
			upbitmap = getSmallBitmap(upbitmap);
			
			// The first picture always lands at index 0 and in img_url1, whatever cell was tapped.
			if (sendList == null|| sendList != null && sendList.size() == 0) {
				//预览图是空时，直接添加图片
				//预览图集合是空
		  	    Log.e("tag", sendList.size()+"----"+pos);
		  	    
		  	  sendList.add(new SendImgModel(upbitmap));  //添加图片
		  	  img_url1=bitmapToString(upbitmap);
		  	  
			} else if (sendList != null && sendList.size() != 0) {//预览图集合不为空
				Log.e("tag", sendList.size()+"--ac--"+pos);
				//注：gridview的位置从0开始
				if (pos==0) {
					sendList.set(pos, new SendImgModel(upbitmap));
					img_url1 = bitmapToString(upbitmap);
				}else if (pos==1) {
					
					  if (sendList.size()>1) {
				      sendList.set(pos, new SendImgModel(upbitmap));
					}else {
				      sendList.add(new SendImgModel(upbitmap));
					}
					  img_url2 = bitmapToString(upbitmap);
			   }else if (pos == 2) {
				   if (sendList.size() == 3) { // 3说明已经保存有3张预览图，且要修改第三张，
						sendList.set(pos, new SendImgModel(upbitmap));
						sendAdapter.setUpdateThrid(true);// 修改第三张预览图
					} else {
						// 小于3说明还没有3张，就直接添加
						sendAdapter.setUpdateThrid(true);
						sendList.add(new SendImgModel(upbitmap));
					}
					img_url3 = bitmapToString(upbitmap);
				}

			}
			// Passes back the same list and redraws the grid.
			sendAdapter.setList(sendList);
			sendAdapter.notifyDataSetChanged();

		}

	}
	
	/**
	 * 计算采样率
	 * 
	 * @param options  Bitmap类的属性
	 * @param reqWidth 输出图片的需求宽
	 * @param reqHeight 输出图片需求高
	 * @return  最适合的采样率
	 */

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		// Raw height and width of image

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Returns 1 when the image fits both limits; otherwise the smaller rounded ratio, e.g.
		// 3000 wide by 4000 high against 480 by 800 gives height 5 and width round(6.25)=6, so 5.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			// 取宽高缩放比例中较小的那个。
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}
	/**
	 * 按采样率缩放Bitmap
	 * @param bgimage
	 * @return
	 */

	public static Bitmap getSmallBitmap (Bitmap bgimage){
		// The options only carry the bitmap's size into calculateInSampleSize; nothing is decoded
		// and they are not passed to zoomImage, so the inJustDecodeBounds settings do not change
		// the result.
		BitmapFactory.Options options = new BitmapFactory.Options(); // 第一步获取BitmapFactory的options属性对象
		options.inJustDecodeBounds = true;// 设置options的解析方式
		// 图片已解码，宽高取自图片本身
		options.outWidth = bgimage.getWidth();
		options.outHeight = bgimage.getHeight();

		int mGalleryItemHeight = 800;
		int mGalleryItemWidth = 480;

		options.inSampleSize = calculateInSampleSize(options,

		mGalleryItemWidth, mGalleryItemHeight);// 用于缩放图片

		options.inJustDecodeBounds = false; // 在之前是true，这里要改成false

		// Integer division by the sample size: 3000x4000 with sample 5 gives 600x800, while
		// 1920x1080 gives height ratio round(1.35)=1, so the size stays as is.
		return ZoomBitmap.zoomImage(bgimage, bgimage.getWidth() / options.inSampleSize, bgimage.getHeight()/options.inSampleSize);
	}
	
	/** 
	   * bitmap转为base64 
	   * @param bgimage 
	   * @return base64 
	   */  
	public static String bitmapToString(Bitmap bgimage) {
		// Shrinks, compresses as JPEG at quality 60 and Base64 encodes; DEFAULT flags insert line
		// breaks into the string.
		Bitmap bm = getSmallBitmap(bgimage);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
	
	/**
	 * 获取需求类型列表
	 */
	private void httpGetdemandlist() {
		
		// The list request sends no query parameters.
		RequestParams params = null;
		
		HttpUtilsSingle.doGet(this, true, "http://www.app-server.example:8001/api/User/Getdemandlist"
				, params, new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result
								.toString();
						
						try {
							JSONObject json = new JSONObject(jsonString);
							// A missing key throws JSONException, which is only printed, so the
							// user sees nothing.
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							
							Gson gson = new Gson();

							// Codes other than 0 and 1 are silently ignored.
							switch (Integer.valueOf(Errcode)) {
							case 0:


								 // Response holds a JSON array string parsed into NeedTypeModel
								 // objects.
								 List<NeedTypeModel> needTypeModel = gson.fromJson(Response,
										 new TypeToken<ArrayList<NeedTypeModel>>() {}.getType());
								 iniPopupWindow(needTypeModel);
								 myPopWindow.showAsDropDown(need_type); 
							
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
						toast.toast("获取数据失败,请检查网络");
						
					}
			
		});
		
	}
	
	private void iniPopupWindow(List<NeedTypeModel> list) {
		 
		//获取弹出窗口父类的布局
		LayoutInflater layoutInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
		// The inflated layout must contain a ListView with id listview.
		View view=layoutInflater.inflate(R.layout.listview, null);
		  //找到ListView的控件
		  ListView listView=(ListView) view.findViewById(R.id.listview);
		  selectNeedTitleAdapter=new SelectNeedTitleAdapter(this);
		  selectNeedTitleAdapter.setList(list);
		  listView.setAdapter(selectNeedTitleAdapter);
		 
		  //点击事件
		  listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {
				  
				// Reads the entry from the adapter's list, the same list passed in by
				// httpGetdemandlist.
				demand_id=selectNeedTitleAdapter.getList().get(pos).getId();
				
				myPopWindow.dismiss();//则点击收起下面的弹出框
			  //显示选中的分类
				need_type.setText(selectNeedTitleAdapter.getList().get(pos).getTitle());
				
			}
		} );
		  myPopWindow=new PopupWindow(view);
		  myPopWindow.setFocusable(true);
		  // Width is read from need_type at build time, so it matches the label as currently laid
		  // out.
		  myPopWindow.setWidth(need_type.getWidth());//将弹出框与指定控件的宽度相同
		  myPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		  // A background together with focus and outside touch lets taps outside the popup close
		  // it.
		  myPopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white)); 
		  //点击界面其他位置 收起下拉框
		  myPopWindow.setOutsideTouchable(true);
	}
	
	/**
	 * 需求发布
	 */
	private void httpGetdemand() {
		
		// Only user_id goes into the signed list; the JSON body fields are not part of the sign.
		ArrayList<NameValuePairSign> lists = new ArrayList<NameValuePairSign>();	

		lists.add(new NameValuePairSign("user_id",ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(lists);
		String basePath = "http://www.app-server.example:8001/api/User/PostNewdemand";
		
		// user_id and sign travel in the query string, the form fields in the JSON body.
		basePath+="?user_id="+ExitApplication.getUser_id()+"&sign="+sign;		
		JSONObject json = new JSONObject();
		
		// A failing put is only printed and the request is still sent with whatever fields were
		// set.
		try {
			json.put("demand_id", demand_id);
			json.put("content", et_content.getText().toString());
			json.put("img_url1", img_url1);
			json.put("img_url2", img_url2);
			json.put("img_url3", img_url3);	
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		HttpUtilsSingle.doPost(this, true, basePath, json,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");

							switch (Integer.valueOf(Errcode)) {

							// Success shows the server message and closes the screen; code 1 shows
							// it and keeps the form so the user can retry.
							case 0:

								

								toast.toast(Errmsg);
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
					public void onFailure(HttpException error, String msg) {
						// Any transport failure shows the same network toast and leaves the form
						// unchanged.
						toast.toast("获取数据失败,请检查网络");
					}
				});

	}
	
}
