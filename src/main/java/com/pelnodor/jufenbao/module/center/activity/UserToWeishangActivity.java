/*
 * Shows a paged list of demand posts under two tabs plus a rules page, and sells VIP access
 * through a payment flow. Tab clicks and onResume go through setIndex, which resets paging and
 * either loads the list through httpGetShowdemand or loads the rules HTML into the web view.
 * Pull-down and pull-up set page and mIsStart, and the list callback reads mIsStart to choose
 * between replacing and appending adapter rows. A phone tap by a user whose type is not "2" leads
 * to httpBuyVip, then the BuyVIP dialog, then Pay.Pay_Pay with mHandler1. A success result there
 * reloads the stored user and then the list.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.alipay.Pay;
import com.pelnodor.jufenbao.alipay.Result;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.model.UserInfoModel;
import com.pelnodor.jufenbao.module.home.activity.VIPExplainActivity;
import com.pelnodor.jufenbao.module.home.adapter.NeedListAdapter;
import com.pelnodor.jufenbao.module.home.model.NeedInfoModel;
import com.pelnodor.jufenbao.module.home.model.VipModel;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DateTimeUtil;
import com.pelnodor.jufenbao.utils.DialogUtil;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.Utils;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.views.MyListView;
import com.pelnodor.jufenbao.views.PullToRefreshBase;
import com.pelnodor.jufenbao.views.PullToRefreshScrollView;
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

/**
 * Implements the pull listener so that the scroll view's pull gestures, registered in onCreate,
 * call back into onPullDownToRefresh and onPullUpToRefresh here.
 */
public class UserToWeishangActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	@ViewInject(R.id.pulltorefreshscrollview)
	PullToRefreshScrollView pulltorefreshscrollview;

	/**
	 * The list comes from a separately inflated layout in setScrollView, so it is looked up there
	 * rather than injected.
	 */
	MyListView mylistview;
	private ScrollView mScrollView;
	private NeedListAdapter needListAdapter;
	private Dialog dlg_vip, dlg_buy_vip;
	private ToastUtils toast;

	@ViewInject(R.id.rb_all)
	private RadioButton rb_all;
	@ViewInject(R.id.rb_new)
	private RadioButton rb_new;
	@ViewInject(R.id.rb_guize)
	private RadioButton rb_guize;
	@ViewInject(R.id.guize_webView)
	private WebView guize_webView;

	/**
	 * Current tab, where 1 and 2 are list tabs and 3 is the rules page. The value is also sent as
	 * the show parameter, so every list request reflects the last tab clicked.
	 */
	private int index = 1;

	/**
	 * page is the 1-based page to request next. mIsStart is true only while a pull-up load is
	 * running, and it tells the response handler to append instead of replace.
	 */
	int page = 1;
	boolean mIsStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.pull_to_refresh_scrollview);
		// Fills the @ViewInject fields and binds the @OnClick handler from the layout set just
		// above, so it must come after setContentView_V.
		ViewUtils.inject(this);
		setTitle_V("我要做微商");
		setLeftShow(1, R.drawable.img30);
		setRightShow(1, R.drawable.ws001);
		backLeft_V();
		toast = new ToastUtils(this);
		pulltorefreshscrollview = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
		pulltorefreshscrollview.setPullLoadEnabled(true);
		pulltorefreshscrollview.setPullRefreshEnabled(true);
		pulltorefreshscrollview.setOnRefreshListener(this);
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));

		// setScrollView adds the list into this inner scroll view, so mScrollView must be fetched
		// first. The first data load happens later in onResume, once the adapter exists.
		mScrollView = pulltorefreshscrollview.getRefreshableView();
		mScrollView.setFillViewport(true);
		setScrollView();
	}

	@Override
	protected void onResume() {
		// Re-applies the current tab, so each return to this screen reloads the list or the rules
		// from scratch.
		setIndex(index);
		super.onResume();
	}

	private void initColor() {
		rb_all.setTextColor(getResources().getColor(R.color.tv_gray));
		rb_new.setTextColor(getResources().getColor(R.color.tv_gray));
		rb_guize.setTextColor(getResources().getColor(R.color.tv_gray));
	}

	private void setIndex(int index) {
		// A tab, or coming back to the screen, shows the list from its first page.
		page = 1;
		mIsStart = false;
		// List tabs hide the web view and show the pull scroll view, and tab 3 does the reverse.
		// Any other index changes nothing beyond the paging reset.
		if (index == 1) {
			initColor();
			rb_all.setTextColor(getResources().getColor(R.color.tv_yellow5));
			guize_webView.setVisibility(View.GONE);
			pulltorefreshscrollview.setVisibility(View.VISIBLE);
			httpGetShowdemand();
		} else if (index == 2) {
			initColor();
			rb_new.setTextColor(getResources().getColor(R.color.tv_yellow5));
			guize_webView.setVisibility(View.GONE);
			pulltorefreshscrollview.setVisibility(View.VISIBLE);
			httpGetShowdemand();
		} else if (index == 3) {
			initColor();
			rb_guize.setTextColor(getResources().getColor(R.color.tv_yellow5));
			guize_webView.setVisibility(View.VISIBLE);
			pulltorefreshscrollview.setVisibility(View.GONE);
			httpGetWSRules();

		}
	}

	@OnClick({ R.id.rb_all, R.id.rb_new, R.id.right, R.id.rb_guize })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_all:
			index = 1;
			setIndex(index);
			break;
		case R.id.rb_new:
			index = 2;
			setIndex(index);
			break;
		case R.id.rb_guize:
			index = 3;
			setIndex(index);
			break;

		// The right title button opens SendAuthNeedActivity. On return, onResume reloads the
		// current tab.
		case R.id.right:
			Intent intent = new Intent();
			intent.setClass(this, SendAuthNeedActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void setScrollView() {
		View view = LayoutInflater.from(this).inflate(R.layout.my_list_view,
				null);
		mylistview = (MyListView) view.findViewById(R.id.mylistview);
		needListAdapter = new NeedListAdapter(this);
		needListAdapter.setBackCall(new BackCall() {

			@Override
			public void deal(int which, Object... obj) {
				// obj[0] is the row position in the adapter's current list, and it is used to read
				// that row's id.
				int pos = (Integer) obj[0];
				switch (which) {
				case R.id.ll_ws_item:
					Intent it = new Intent(UserToWeishangActivity.this,
							WeishangDetialActivity.class);
					it.putExtra("post_id", needListAdapter.getList().get(pos)
							.getId());
					startActivity(it);
					break;
				case R.id.user_phone:
					// Users whose type is not "2" get a dialog offering VIP, while type "2" gets
					// no action here. getType() must be non-null, or equals throws.
					if (!UserInfoModel.getUser().getType().equals("2")) {
						dlg_vip = DialogUtil
								.showInfoDialog1(
										UserToWeishangActivity.this,
										"",
										"您还不是钻石VIP!无法查看完整的手机号码",
										"去开通", "取消", new BackCall() {
											@Override
											public void deal(int which,
													Object... obj) {
												switch (which) {
												case R.id.confirm:// 确认
													// dlg_vip is read inside the callback. It was
													// assigned by the enclosing call before show(), so a
													// button tap always sees it set.
													dlg_vip.dismiss();
													httpBuyVip();
													break;
												case R.id.cancel:// 取消
													dlg_vip.dismiss();
													break;
												default:
													break;
												}
												super.deal(which, obj);
											}
										});
						dlg_vip.show();
					}
					break;
				default:
					break;
				}
			}
		});
		mylistview.setAdapter(needListAdapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT together with setFillViewport(true) in onCreate lets the list area fill the
		// viewport even when it has few rows.
		mScrollView.addView(view, params);
	}

	private void httpGetWSRules() {
		
		HttpUtilsSingle.doGet(this, true, "http://api.shop-service.example:8001/api/User/Getpostrules?", new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						toast.toast("获取数据失败,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							// ErrCode must hold integer text, because Integer.valueOf throws
							// NumberFormatException and only JSONException is caught. Code 0 loads
							// the rules, code 1 shows ErrMsg, and any other code does nothing.
							switch (Integer.valueOf(Errcode)) {
							case 0: {
								JSONObject obj = new JSONObject(Response);
								// Response is itself a JSON string whose content field holds HTML.
								// about:blank is only the base URL used for resolving relative
								// references.
								guize_webView.loadDataWithBaseURL(
										"about:blank",
										obj.getString("content"), "text/html",
										"utf-8", null);
								break;
							}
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
				});
	}

	private void httpGetShowdemand() {
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("user_id", ExitApplication.getUser_id()));
		// The sign is computed from this list alone, so each query value except sign is mirrored
		// here with the same value.
		pair.add(new NameValuePairSign("show", index + ""));
		pair.add(new NameValuePairSign("page", page + ""));
		pair.add(new NameValuePairSign("pagesize", "15"));
		String sign = GetSign.genPackageSign(pair);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", ExitApplication.getUser_id());
		params.addQueryStringParameter("show", index + "");
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("pagesize", "15");
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(this, true, "http://api.shop-service.example:8001/api/User/GetNewShowdemand?", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString;
						jsonString = responseInfo.result.toString();

						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();

							List<NeedInfoModel> newlist = new ArrayList<NeedInfoModel>();
							// Code 0 parses Response into a list and maps a null parse to an empty
							// list. Code 1 shows ErrMsg. Any other code keeps the empty list
							// created above, so a refresh then clears the adapter.
							switch (Integer.valueOf(Errcode)) {
							case 0:
								newlist = gson
										.fromJson(
												Response,
												new TypeToken<ArrayList<NeedInfoModel>>() {
												}.getType());
								if (newlist == null) {
									newlist = new ArrayList<NeedInfoModel>();
								}
								break;
							case 1:
								toast.toast(Errmsg);
								newlist = new ArrayList<NeedInfoModel>();
								break;
							default:
								break;
							}
							// A pull-up appends to the adapter's existing list, and every other
							// load replaces it. Example: after page 1 returns 15 rows, a pull-up
							// that gets 7 rows leaves 22 rows shown.
							if (mIsStart) {
								List<NeedInfoModel> li = needListAdapter
										.getList();
								li.addAll(newlist);
								pulltorefreshscrollview
										.onPullUpRefreshComplete();
								needListAdapter.setList(li);
								needListAdapter.notifyDataSetChanged();
							} else {
								pulltorefreshscrollview
										.onPullDownRefreshComplete();
								needListAdapter.setList(newlist);
								needListAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toast.toast("获取数据失败,请检查网络");
						// A failed pull-up undoes the page++ from onPullUpToRefresh, so the next
						// pull-up asks for the same page again. A failed refresh leaves page at 1.
						if (mIsStart) {
							page--;
							pulltorefreshscrollview.onPullUpRefreshComplete();
						} else {
							pulltorefreshscrollview.onPullDownRefreshComplete();
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		page = 1;
		mIsStart = false;
		httpGetShowdemand();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		// page advances before the request is sent, and the callback relies on mIsStart being true
		// to append the rows.
		page++;
		mIsStart = true;
		httpGetShowdemand();
	}

	private void httpBuyVip() {
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(list);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(this, true, "http://api.shop-service.example:8001/api/User/GetBuyVip?", params,
				new RequestCallBack<String>() {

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
							// On code 0 the order data in Response goes straight into the purchase
							// dialog.
							switch (Integer.parseInt(Errcode)) {
							case 0:
								vip = gson.fromJson(Response, VipModel.class);
								BuyVIP(vip);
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
						toast.toast("获取数据失败,请检查网络");
					}

				});
	}

	private void BuyVIP(final VipModel vip) {
		dlg_buy_vip = DialogUtil.ShowBuyVipDialog(this, vip, UserInfoModel
				.getUser().getType(), new BackCall() {

			@Override
			public void deal(int which, Object... obj) {
				switch (which) {
				case R.id.vip_explain:
					Intent it = new Intent(UserToWeishangActivity.this,
							VIPExplainActivity.class);
					startActivity(it);
					dlg_buy_vip.dismiss();
					break;
				case R.id.tv_vip_pay:
					// obj[1] carries the dialog's price as a string, and Double.parseDouble throws
					// if it is not numeric.
					String price = (String) obj[1];
					// The order's pay URL is stored in the shared Constant field before paying,
					// and payment starts only when that URL is non-null.
					Constant.REC_URL_PAL = vip.getAlipay_url();
					if (Constant.REC_URL_PAL != null) {
						Pay.Pay_Pay(UserToWeishangActivity.this, "购买Vip",
								vip.getOrder_no(), Utils.format(Double
										.parseDouble(price)), mHandler1);
					}
					break;
				default:
					break;
				}
				super.deal(which, obj);
			}
		});
		dlg_buy_vip.show();
	}

	/**
	 * Handles the payment outcome. what 1 carries a raw result string parsed by Result, and what 2
	 * carries a check result shown as a toast.
	 */
	final Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					toast.toast("支付成功");
					dlg_buy_vip.dismiss();
					// After payment succeeds, the user record is reloaded so that the phone-tap
					// type check sees the new status.
					httpGetUserInfo();

				} else {
					// “8000”代表支付结果还在确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						toast.toast("支付结果确认中");

					} else {
						// 其他值判断为支付失败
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

	private void httpGetUserInfo() {
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("user_id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(list);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.USER_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString;
						jsonString = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							switch (Integer.valueOf(Errcode)) {
							case 0: {
								UserInfoModel user_info = gson.fromJson(
										Response, UserInfoModel.class);
								// Replaces the globally held user, then reloads the list using
								// whatever page and mIsStart currently hold.
								UserInfoModel.setUser(user_info);
								ImageLoader.getInstance();
								httpGetShowdemand();
								break;
							}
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
						toast.toast("获取数据失败,请检查网络");
					}
				});
	}
}
