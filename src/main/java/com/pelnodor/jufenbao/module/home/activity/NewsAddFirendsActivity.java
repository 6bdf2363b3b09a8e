/*
 * Lets the user search phone numbers by a six-character prefix, import the results into the device
 * contacts and, when their quota is short, buy VIP through an Alipay payment. onCreate loads the
 * user profile into user_info and the shared UserInfoModel, and onClick checks it before any
 * import. A successful search stores phoneModel and sets isChange. An import writes the numbers
 * through ContactService and then reports 50 fans to the server, whose success clears isFirst and
 * isChange so the same results cannot be imported twice. The VIP path runs from a dialog to
 * httpBuyVip, BuyVIP and Pay, and mHandler1 refreshes the profile after a successful payment.
 */
package com.pelnodor.jufenbao.module.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.alipay.Pay;
import com.pelnodor.jufenbao.alipay.Result;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.model.UserInfoModel;
import com.pelnodor.jufenbao.module.home.adapter.PhoneNumberAdapter;
import com.pelnodor.jufenbao.module.home.model.PhoneModel;
import com.pelnodor.jufenbao.module.home.model.VipModel;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DialogUtil;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.Utils;
import com.pelnodor.jufenbao.utils.phone.ContactService;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsAddFirendsActivity extends BaseActivity {
	@ViewInject(R.id.input_phone_head)
	EditText input_phone_head;

	@ViewInject(R.id.phone_number)
	ListView phone_number;
	@ViewInject(R.id.search_info)
	TextView search_info;

	private PhoneNumberAdapter phoneNumberAdapter;

	private ToastUtils toast;
	private Dialog dlg_vip, dlg_buy_vip;
	private UserInfoModel user_info;
	private PhoneModel phoneModel;
	/**
	 * True until the server confirms the first import, and lets that first import through.
	 */
	private boolean isFirst = true;
	/**
	 * Set by each successful search and cleared by a confirmed import, so only fresh search
	 * results can be imported again.
	 */
	private boolean isChange = false;
	private String firstMobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_add_friends);
		setTitle_V("小白加粉");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();
		toast = new ToastUtils(this);
		ViewUtils.inject(this);
		phoneNumberAdapter = new PhoneNumberAdapter(this);
		phone_number.setAdapter(phoneNumberAdapter);
		// Runs here and again only after a successful payment. Until it succeeds, user_info stays
		// null and imports are refused.
		httpGetUserInfo();
	}

	@Override
	@OnClick({ R.id.search_phone, R.id.add_to_phonebook })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_phone:
			// Only the length is checked: exactly six characters, such as "123456", starts a
			// search, and anything else shows a hint.
			if (input_phone_head.getText().toString().length() == 6) {
				httpGetxbjf(input_phone_head.getText().toString());
			} else {
				new ToastUtils(this)
						.toast("请输入正确的手机号码前六位进行搜索");
			}
			break;
		case R.id.add_to_phonebook:
			if (phoneModel == null || phoneModel.getMobilelist() == null
					|| phoneModel.getMobilelist().size() == 0) {
				toast.toast("请重新搜索,获取新的电话号码!");
				break;
			}
			if (user_info == null) {
				// 用户信息未取到，无法核对加粉名额
				toast.toast("获取数据失败,请检查网络");
				break;
			}
			// The threshold matches the 50 fans that httpUserFans reports per import. Below it,
			// the VIP offer is shown instead of importing.
			if (Double.valueOf(user_info.getPlace()) < 50) {
				dlg_vip = DialogUtil
						.showInfoDialog1(
								this,
								"",
								"亲，您的加粉名额不够了，开通VIP即可导入更多粉丝哦!",
								"去开通", "取消", new BackCall() {
									@Override
									public void deal(int which, Object... obj) {
										switch (which) {
										case R.id.confirm:
											dlg_vip.dismiss();
											// Confirming fetches a VIP order, which then opens the
											// purchase dialog in BuyVIP.
											httpBuyVip();
											break;
										case R.id.cancel:
											dlg_vip.dismiss();
											break;
										default:
											break;
										}
										super.deal(which, obj);
									}
								});
				dlg_vip.show();
			} else if (isFirst) {
				// This branch is reached before any confirmed import. After that, only the
				// isChange branch below, set by a new search, allows another import.
				boolean isAddSuc = new ContactService(this,
						getContentResolver()).CopyAllToPhone(phoneModel
						.getMobilelist());
				if (isAddSuc) {
					// The server is told only after the contacts were written, and its success
					// then clears both flags.
					httpUserFans();
				} else {
					toast.toast("导入失败,请检查手机通讯录权限!");
				}
			} else if (isChange) {
				boolean isAddSuc = new ContactService(this,
						getContentResolver()).CopyAllToPhone(phoneModel
						.getMobilelist());
				if (isAddSuc) {
					httpUserFans();
				} else {
					toast.toast("导入失败,请检查手机通讯录权限!");
				}
			} else {
				toast.toast("亲，不能导入重复的粉丝哦！");
			}

			break;
		}
	}

	private void httpGetxbjf(String mobile) {
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		// The same four pairs are signed and sent, with sign appended to the query afterwards.
		// Only page 1, holding up to 50 numbers, is fetched.
		pair.add(new NameValuePairSign("user_id",ExitApplication.getUser_id()));
		pair.add(new NameValuePairSign("mobile", mobile));
		pair.add(new NameValuePairSign("page", "1"));
		pair.add(new NameValuePairSign("pagesize", "50"));
		String sign = GetSign.genPackageSign(pair);
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", ExitApplication.getUser_id());
		params.addQueryStringParameter("mobile", mobile);
		params.addQueryStringParameter("page", "1");
		params.addQueryStringParameter("pagesize", "50");
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(NewsAddFirendsActivity.this, true,
				"http://www.service-host.example:8001/api/User/Getxbjf?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						toast.toast("获取数据失败,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						int errcode;
						String jsonString = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String ErrCode = json.getString("ErrCode");
							String ErrMsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();

							errcode = Integer.valueOf(ErrCode);
							switch (errcode) {
							case 0:
								phoneModel = gson.fromJson(Response,
										PhoneModel.class);
								// Set even when the returned list is empty, so a later import
								// still relies on the phoneModel check in onClick.
								isChange = true;
								if (phoneModel != null
										&& phoneModel.getMobilelist() != null
										&& phoneModel.getMobilelist().size() != 0) {
									search_info.setVisibility(View.VISIBLE);
									SpannableString msp = new SpannableString(
											"搜索共有 "
													+ phoneModel.getCouts()
													+ " 条记录");
									// "搜索共有 " is five characters, so the span from 5 to 5 plus the
									// count's length colours just the count. For example, count
									// "12" spans 5 to 7.
									msp.setSpan(
											new ForegroundColorSpan(
													getResources().getColor(
															R.color.black)),
											5,
											phoneModel.getCouts().length() + 5,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									search_info.setText(msp);
									// The adapter is updated only for a non-empty list, so an
									// empty result leaves the previous rows on screen.
									phoneNumberAdapter
											.setList(phoneModel.getMobilelist());
									phoneNumberAdapter.notifyDataSetChanged();
								}
								break;
							case 1:
								toast.toast(ErrMsg);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取VIP订单信息并弹出购买框
	 */
	private void httpBuyVip() {
		// Signs only the user id, which is sent as "id". On ErrCode 0 the parsed VipModel goes
		// straight to BuyVIP.
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(list);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(NewsAddFirendsActivity.this, true,
				"http://www.service-host.example:8001/api/User/GetBuyVip?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						toast.toast("获取数据失败,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String jsonStr = responseInfo.result.toString();

						try {
							JSONObject json = new JSONObject(jsonStr);
							String Errcode = json.getString("ErrCode");

							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							VipModel vip = new VipModel();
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
				});

	}

	private void BuyVIP(final VipModel vip) {
		// The dialog reads the user type from the shared UserInfoModel that httpGetUserInfo sets.
		dlg_buy_vip = DialogUtil.ShowBuyVipDialog(this, vip, UserInfoModel
				.getUser().getType(), new BackCall() {
			@Override
			public void deal(int which, Object... obj) {
				switch (which) {
				case R.id.vip_explain:
					Intent it = new Intent(NewsAddFirendsActivity.this,
							VIPExplainActivity.class);
					startActivity(it);
					dlg_buy_vip.dismiss();
					break;
				case R.id.tv_vip_pay:
					// The dialog passes the chosen price as a string in obj[1]. It is parsed to a
					// double and passed through Utils.format before payment.
					String price = (String) obj[1];
					// The Alipay URL is stored in a shared static in Constant. Payment starts only
					// when that URL is non-null, and its result arrives in mHandler1.
					Constant.REC_URL_PAL = vip.getAlipay_url();

					if (Constant.REC_URL_PAL != null) {
						Pay.Pay_Pay(NewsAddFirendsActivity.this, "聚粉宝购买Vip",
								vip.getOrder_no(),
								Utils.format(Double.parseDouble(price)),
								mHandler1);
					}
					break;
				}
				super.deal(which, obj);
			}
		});
		dlg_buy_vip.show();
	}

	private void httpGetUserInfo() {
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("user_id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(list);

		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(NewsAddFirendsActivity.this, true,
				Constant.USER_INFO, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						toast.toast("获取数据失败,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						// JSON解析
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();

							switch (Integer.valueOf(Errcode)) {
							case 0:
								// Stored both here, for the quota check in onClick, and in the
								// shared UserInfoModel, which BuyVIP reads.
								user_info = gson.fromJson(Response,
										UserInfoModel.class);
								UserInfoModel.setUser(user_info);
								ImageLoader.getInstance();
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

	private void httpUserFans() {
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("user_id", ExitApplication.getUser_id()));
		// Fixed at 50, the same count as a search page and as the quota threshold in onClick.
		pair.add(new NameValuePairSign("fans", "50"));
		String sign = GetSign.genPackageSign(pair);
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", ExitApplication.getUser_id());
		params.addQueryStringParameter("fans", "50");
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(NewsAddFirendsActivity.this, true,
				Constant.GetCutUserFANS, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						toast.toast("亲,网络连接失败,请检查网络哦!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonStr);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");

							switch (Integer.parseInt(Errcode)) {
							case 0:
								// Reading syfans throws JSONException if the key is missing. The
								// catch then skips the flag reset and the success toast, so the
								// same import can be repeated.
								JSONObject jsonObject = new JSONObject(Response);
								jsonObject.getString("syfans");
								isChange = false;
								isFirst = false;
								toast.toast("成功导入粉丝请打开社交软件加粉!");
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

	/**
	 * 支付宝支付结果
	 */
	final Handler mHandler1 = new Handler() {
		// Message what 1 carries the raw Alipay result string, and what 2 carries a check result
		// that is shown as is.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					toast.toast("支付成功");
					dlg_buy_vip.dismiss();
					// Reloading the profile updates user_info, so the next import sees the new
					// place value.
					httpGetUserInfo();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {

						toast.toast("支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败
						toast.toast("支付失败");
					}
				}
				break;
			}
			case 2: {
				toast.toast("检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}

		}
	};
}
