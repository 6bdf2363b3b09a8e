/*
 * Shows one post's detail, chosen by the "post_id" intent extra, with a signed GET request whose
 * JSON reply fills the poster's avatar, name, time, title, content, view count and phone, plus a
 * grid of up to three images. The phone number is masked unless the cached user's type is "2". For
 * any other type, tapping the phone opens a prompt whose confirm button requests a VIP order, then
 * shows a purchase dialog that starts an Alipay payment. The result comes back through mHandler1.
 * On success the user info is fetched and cached again, and the detail is reloaded, so the phone
 * is redrawn under the new type.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.alipay.Pay;
import com.pelnodor.jufenbao.alipay.Result;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.adapter.SendWSImgAdapter;
import com.pelnodor.jufenbao.module.center.model.SendImgModel;
import com.pelnodor.jufenbao.module.center.model.UserInfoModel;
import com.pelnodor.jufenbao.module.home.activity.VIPExplainActivity;
import com.pelnodor.jufenbao.module.home.model.NeedInfoModel;
import com.pelnodor.jufenbao.module.home.model.VipModel;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DialogUtil;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.Utils;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.views.CircleImageView;
import com.pelnodor.jufenbao.views.MyGridView;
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

/*
 * 我要做微商详情的活动界面
 */
public class WeishangDetialActivity extends BaseActivity {
	/**
	 * Read from the intent in onCreate before the first request; it is both a query parameter and
	 * part of the signed pairs.
	 */
	private String post_id;// 帖子的id
	/**
	 * Stays null until the detail request first succeeds; each later success replaces it.
	 */
	private NeedInfoModel weishangModel;// 我要做微商的实体类
	@ViewInject(R.id.civ_user_top)
	CircleImageView civ_user_top;// 显示头像
	@ViewInject(R.id.user_name)
	TextView user_name;// 用户名
	@ViewInject(R.id.user_phone)
	TextView user_phone;// 用户手机号码
	@ViewInject(R.id.add_time)
	TextView add_time;// 发布时间
	@ViewInject(R.id.need_title)
	TextView need_title;// 任务的标题
	@ViewInject(R.id.read_num)
	TextView read_num;// 我要做微商的阅读次数
	@ViewInject(R.id.context_name)
	TextView context_name;// 任务的内容
	@ViewInject(R.id.iv_gridView)
	MyGridView iv_gridView;// 显示图片

	private ToastUtils toast;// toast
	/**
	 * Assigned before show(), because the dialog's callback reads this field to dismiss itself.
	 */
	private Dialog dlg_vip;// 提示框
	/**
	 * Also dismissed by mHandler1 on a successful payment, so the handler relies on BuyVIP having
	 * assigned it first.
	 */
	private Dialog dlg_buy_vip;// 显示购买vip的dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, or the @ViewInject fields could not be
		// bound to their views.
		setContentView_V(R.layout.activity_weishang_detial);
		ViewUtils.inject(this);
		setTitle_V("我要做微商");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();
		toast = new ToastUtils(this);
		Intent intent = getIntent();
		// This must happen before httpGetWSDetial, which sends post_id in both the signature and
		// the query.
		post_id = intent.getStringExtra("post_id");
		httpGetWSDetial();
	}

	/*
	 * 设置点击的方法
	 */
	@OnClick({ R.id.user_phone })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.user_phone:
			// The type is read from the shared UserInfoModel on every tap, so after
			// httpGetUserInfo refreshes the cache, the next tap sees the new type.
			String type=UserInfoModel.getUser().getType();
			if(type.equals("2")){
				
			}else{
				// Confirm closes this prompt and starts the VIP order request; cancel only closes
				// it.
				dlg_vip = DialogUtil.showInfoDialog1(this, "",
						"您还不是钻石VIP!无法查看完整的手机号码", "去开通", "取消",
						new BackCall() {
							@Override
							public void deal(int which, Object... obj) {
								switch (which) {
								case R.id.confirm:// 确定
									dlg_vip.dismiss();
									httpBuyVip();// 购买vip
									break;
								case R.id.cancel:// 关闭按钮
									dlg_vip.dismiss();
									break;
								}
								// The base BackCall handling runs after this switch, whichever
								// button was pressed.
								super.deal(which, obj);
							}
						});
				dlg_vip.show();
			}
			break;

		}
	}

	/*
	 * 连接网络得到我要做的微商的详情
	 */
	private void httpGetWSDetial() {
		// The sign is computed over these same name/value pairs, so any parameter added to the
		// query below must also be added here, or the signature will not cover it.
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("user_id", ExitApplication.getUser_id()));
		pair.add(new NameValuePairSign("post_id", post_id));
		String sign = GetSign.genPackageSign(pair);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", ExitApplication.getUser_id());
		params.addQueryStringParameter("post_id", post_id);
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle
				.doGet(this, true, "http://www.merchant-api.example:8001/api/User/GetCheckTie?", params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String jsonString = responseInfo.result.toString();
								try {
									JSONObject json = new JSONObject(jsonString);
									// ErrCode, ErrMsg and Response are all read with getString, so
									// a reply missing any of them throws JSONException and is only
									// logged.
									String Errcode = json.getString("ErrCode");
									String Errmsg = json.getString("ErrMsg");
									String Response = json
											.getString("Response");
									Gson gson = new Gson();
									// Only code 0, which renders the post, and code 1, which shows
									// ErrMsg as a toast, are handled; any other code does nothing.
									switch (Integer.valueOf(Errcode)) {
									case 0:
										weishangModel = gson.fromJson(
												Response,
												NeedInfoModel.class);
										ImageLoader
												.getInstance()
												.displayImage(
														weishangModel
																.getHead_portrait(),
														civ_user_top);
										user_name
												.setText(weishangModel
														.getUsername());
										add_time.setText(weishangModel
												.getAdd_time());
										need_title.setText(weishangModel
												.getTitle());
										context_name.setText(weishangModel
												.getContent());
										// The full number is set first; for users whose type is
										// not "2", the branch below overwrites it with a masked
										// form.
										user_phone.setText(weishangModel
												.getMobile());
										read_num.setText(weishangModel
												.getViewed());
										// 非钻石VIP只显示部分手机号码
										String type=UserInfoModel.getUser().getType();
										if(type.equals("2")){
											user_phone.setText(weishangModel
													.getMobile());
										}else{
											// A number longer than 8 characters keeps its first 4
											// characters and everything from index 8 on, so
											// "12345678901" becomes "1234****901". A shorter
											// number is shown whole with "****" appended, so
											// "1234567" becomes "1234567****".
											if(weishangModel
													.getMobile().length()>8){
												String str=weishangModel
														.getMobile()
														.substring(0, 4);
												String str1=weishangModel
														.getMobile()
														.substring(8, weishangModel
														.getMobile().length());
												user_phone.setText(str+"****"
														+str1);
											}else{
												user_phone.setText(weishangModel
														.getMobile()+"****");
											}
										}
										SendWSImgAdapter sendAdapter = new SendWSImgAdapter(
												WeishangDetialActivity.this);
										List<SendImgModel> sendList = new ArrayList<SendImgModel>();
										// An empty URL string means that image slot is unused, so
										// the list holds 0 to 3 entries in slot order.
										if (!weishangModel
												.getImg_url1()
												.equals("")) {
											sendList.add(new SendImgModel(
													weishangModel
															.getImg_url1()));
										}
										if (!weishangModel
												.getImg_url2()
												.equals("")) {
											sendList.add(new SendImgModel(
													weishangModel
															.getImg_url2()));
										}
										if (!weishangModel
												.getImg_url3()
												.equals("")) {
											sendList.add(new SendImgModel(
													weishangModel
															.getImg_url3()));
										}
										// With no images the grid is hidden, but the adapter is
										// still set with the empty list.
										if (sendList.size() == 0) {
											iv_gridView
													.setVisibility(View.GONE);
										}
										sendAdapter.setList(sendList);
										// Type 1 is passed to the adapter unchanged; its meaning
										// is defined inside SendWSImgAdapter.
										sendAdapter.setType(1);
										iv_gridView.setAdapter(sendAdapter);
										sendAdapter
												.notifyDataSetChanged();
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
							public void onFailure(
									HttpException error, String msg) {
								toast.toast("获取数据失败,请检查网络");
							}
						});

	}

	/*
	 * 请求购买vip
	 */
	private void httpBuyVip() {
		// This request signs only the user id, sent under the key "id" rather than "user_id".
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(list);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, "http://www.merchant-api.example:8001/api/User/GetBuyVip?", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess( ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonStr);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							VipModel vip = new VipModel();
							// Code 0 parses Response into a VipModel and opens the purchase
							// dialog; code 1 shows the server message.
							switch (Integer.parseInt(Errcode)) {
							case 0:
								vip = gson.fromJson(Response, VipModel.class);
								BuyVIP(vip);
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

	/*
	 * 购买每个人的vip
	 */
	private void BuyVIP(final VipModel vip) {

		// The user's current type is passed to the dialog along with the VIP order, and the
		// callback handles the explain link and the pay button.
		dlg_buy_vip = DialogUtil.ShowBuyVipDialog(this, vip, UserInfoModel
				.getUser().getType(), new BackCall() {
			@Override
			public void deal(int which, Object... obj) {
				switch (which) {
				case R.id.vip_explain:// 跳转到vip说明界面
					// Opening the explanation screen also closes the purchase dialog.
					Intent it = new Intent(WeishangDetialActivity.this,
							VIPExplainActivity.class);
					startActivity(it);
					dlg_buy_vip.dismiss();
					break;
				case R.id.tv_vip_pay:
					// The dialog passes the price as the second extra argument, a String. It is
					// parsed to a double and reformatted by Utils.format before being handed to
					// Pay.
					String price = (String) obj[1];
					// The order's Alipay URL is stored in a shared static field before paying, and
					// the payment starts only when that URL is non-null.
					Constant.REC_URL_PAL = vip.getAlipay_url();
					if (Constant.REC_URL_PAL != null) {
						Pay.Pay_Pay(WeishangDetialActivity.this, "购买Vip",
								vip.getOrder_no(), Utils.format(Double
										.parseDouble(price)), mHandler1);
					}
					break;
				}
				super.deal(which, obj);
			}
		});
		dlg_buy_vip.show();
	}

	/**
	 * It receives Pay's results on the main thread. what == 1 carries the raw payment result
	 * string, and what == 2 carries a check result that is shown as is.
	 */
	final Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Result parses the raw string, and only its resultStatus field is used here.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					toast.toast("支付成功");
					dlg_buy_vip.dismiss();
					// After a successful payment the cached user is refreshed, which in turn
					// reloads the post so the phone masking reflects the upgraded type.
					httpGetUserInfo();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						toast.toast("支付结果确认中");
					} else {
						// 其他值就判断为支付失败
						toast.toast("支付失败");
					}
				}
				break;
			case 2:
				toast.toast("检查结果为：" + msg.obj);
				break;
			}
		}
	};

	/*
	 * 连接网络获得用户的信息
	 */
	private void httpGetUserInfo() {
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("user_id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(list);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);

		// The user info URL comes from Constant, while the other two requests use literal URLs.
		HttpUtilsSingle.doGet(this, true, Constant.USER_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess( ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							switch (Integer.valueOf(Errcode)) {
							case 0:
								UserInfoModel user_info = gson.fromJson(
										Response, UserInfoModel.class);
								// It replaces the user shared through UserInfoModel, so the
								// onclick check and the masking in the detail callback both read
								// the new type.
								UserInfoModel.setUser(user_info);
								ImageLoader.getInstance();
								// The detail is fetched again only after the cache update, so the
								// redraw uses the refreshed type.
								httpGetWSDetial();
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
						// A network failure leaves the previously cached user untouched.
						toast.toast("获取数据失败,请检查网络");
					}
				});
	}
}
