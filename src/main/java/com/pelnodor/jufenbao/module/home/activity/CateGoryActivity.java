/*
 * Fetches a list of recommended software entries each time the screen resumes and gates each
 * entry's download on the type string. A download tap goes through adapterCall. Type "0" opens a
 * prompt that can start the purchase chain: httpBuyVip, then BuyVIP's dialog, then Pay.Pay_Pay,
 * whose result arrives in mHandler1. Any other type opens the entry's URL. A successful payment
 * reloads the user record, which replaces the shared UserInfoModel user and updates type, so later
 * taps use the new value.
 */
package com.pelnodor.jufenbao.module.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
import com.pelnodor.jufenbao.module.home.adapter.CateGoryAdapter;
import com.pelnodor.jufenbao.module.home.model.CateGoryModel;
import com.pelnodor.jufenbao.module.home.model.VipModel;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DateTimeUtil;
import com.pelnodor.jufenbao.utils.DialogUtil;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.PreferenceUtils;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CateGoryActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	@ViewInject(R.id.scrollview)
	private PullToRefreshScrollView scrollView;
	
	/**
	 * The inner ScrollView of the pull-to-refresh wrapper; setScrollView adds the list layout into
	 * it.
	 */
	private ScrollView mScrollView;
	/**
	 * Assigned only in setScrollView, so it stays null until that method has run.
	 */
	private MyListView listview;
	private LinearLayout null_information_layout;

	private ToastUtils toast;
	private CateGoryAdapter adapter;
	private List<CateGoryModel> list;
	
	/**
	 * Starts as the "type" extra of the launching Intent and is overwritten from the user record
	 * after a successful user info fetch; adapterCall compares it with "0".
	 */
	private String type;
	/**
	 * Both dialogs are kept as fields so their button callbacks and mHandler1 can dismiss them
	 * after they are shown.
	 */
	private Dialog dlg_buy_vip;
	private Dialog dlg_vip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_cate_gory);
		ViewUtils.inject(this);

		setTitle_V("钻石福利专享");
		backLeft_V();

		toast = new ToastUtils(this);
		
		type = getIntent().getStringExtra("type");

		// Pull refresh, pull loading and scroll loading are all turned off, so the list is filled
		// only by the fetch in onResume.
		scrollView.setPullLoadEnabled(false);
		scrollView.setScrollLoadEnabled(false);
		scrollView.setPullRefreshEnabled(false);
		scrollView.setOnRefreshListener(this);
		scrollView.setLastUpdatedLabel(DateTimeUtil.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));// 设置上次刷新的Label
		mScrollView = scrollView.getRefreshableView();
		mScrollView.setFillViewport(true);
		// Must run before the adapter is attached below, because this call is what assigns
		// listview.
		setScrollView();

		adapter = new CateGoryAdapter(this);
		// Starts empty; httpSorfts later replaces it with the server list.
		list = new ArrayList<CateGoryModel>();
		adapter.setCall(new adapterCall());
		adapter.setList(list);
		listview.setAdapter(adapter);
		
      
	}

	@Override
	protected void onResume() {
		
		// Runs on every resume, the first one after onCreate included, so the list is fetched
		// again whenever the screen comes back to the front.
		httpSorfts();
		super.onResume();
	}
	
	/**
	 * 获取支付信息
	 */
	private void httpBuyVip() {
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		// The sign is computed over the same id that is sent as a query parameter, so the signed
		// list and the query parameters must change together.
		String sign = GetSign.genPackageSign(list);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(CateGoryActivity.this, true,
				"http://www.api-server.example:8001/api/User/GetBuyVip?", params,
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
							// ErrCode 0 carries the payment details as a JSON string in Response
							// and opens the purchase dialog. ErrCode 1 shows the server message,
							// and any other code is ignored.
							switch (Integer.parseInt(Errcode)) {
							case 0:
								vip =gson.fromJson(Response, VipModel.class);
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

					}
				});
	}
	
	private void BuyVIP(final VipModel vip){
		// The dialog receives the current user's type from the shared UserInfoModel and reports
		// button taps back by view id.
		dlg_buy_vip = DialogUtil.ShowBuyVipDialog(CateGoryActivity.this, vip, UserInfoModel.getUser().getType(),
				new BackCall() {
					public void deal(int which, Object... obj) {
						switch (which) {
						case R.id.vip_explain:
							//查看VIP特权
							Intent it = new Intent(CateGoryActivity.this, VIPExplainActivity.class);
							startActivity(it);
							dlg_buy_vip.dismiss();
							break;
						case R.id.tv_vip_pay:
							// The dialog passes the price as a String in obj[1]. It is parsed as a
							// double and formatted by Utils.format before it goes to Pay.Pay_Pay.
							String price = (String) obj[1];
							// The payment URL is stored in the shared Constant field, and payment
							// starts only when the server supplied one. The outcome comes back
							// through mHandler1.
							Constant.REC_URL_PAL = vip.getAlipay_url();
							if(Constant.REC_URL_PAL!=null){
								Pay.Pay_Pay(CateGoryActivity.this, "聚粉宝购买Vip", vip.getOrder_no(),
										Utils.format(Double.parseDouble(price)), mHandler1);
							}
							
							break;

						}
						super.deal(which, obj);
					}
				});

		dlg_buy_vip.show();
	}
	
	/**
	 * Receives payment outcomes on the main thread. what 1 carries the raw result string, parsed
	 * by Result; what 2 carries a check result that is shown as a toast.
	 */
	final Handler mHandler1 = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				// 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					toast.toast("支付成功");
					// Only success closes the purchase dialog and reloads the user record; a
					// pending or failed payment leaves the dialog open.
					dlg_buy_vip.dismiss();
					//支付成功 更新状态
					httpGetUserInfo();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						toast.toast("支付结果确认中");
					} else {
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
		};
	};
	
	/**
	 * 获取用户信息
	 */
	private void httpGetUserInfo() {

		// Same signing pattern as the other requests, here over user_id.
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("user_id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(list);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(CateGoryActivity.this, true, Constant.USER_INFO,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							// On ErrCode 0 the parsed user replaces the shared UserInfoModel user.
							// Its type replaces the field, so the next download tap skips the VIP
							// prompt once the type is no longer "0".
							switch (Integer.valueOf(Errcode)) {
							case 0:
								UserInfoModel user_info = gson.fromJson(
										Response, UserInfoModel.class);
								UserInfoModel.setUser(user_info);
								ImageLoader.getInstance();
								type = user_info.getType();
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
	
	/**
	 * Inflates the list-with-empty-placeholder layout, captures listview and
	 * null_information_layout from it, and adds it as the scroll view's child filling its full
	 * size.
	 */
	private void setScrollView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.scrollview_listview_layout, null);
		listview = (MyListView) view.findViewById(R.id.scrollview_listview);
		null_information_layout = (LinearLayout) view
				.findViewById(R.id.null_information_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mScrollView.addView(view, params);
	}
	
	
	/*
	 * 推荐软件
	 */
	private void httpSorfts() {
		// Uses the user_id stored in preferences, falling back to "0" when none is stored, for
		// both the signed value and the query parameter.
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("id", PreferenceUtils.getPrefString(this,
				"user_id", "0")));

		String sign = GetSign.genPackageSign(pair);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", PreferenceUtils.getPrefString(this,
				"user_id", "0"));
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(this, true, Constant.GetSofts, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							// On ErrCode 0 the field list is replaced by the parsed list and
							// handed to the adapter, so both share one object. ErrCode 1 shows the
							// message and closes the screen.
							switch (Integer.valueOf(Errcode)) {
							case 0:
								list = gson.fromJson(Response,
										new TypeToken<ArrayList<CateGoryModel>>() {
										}.getType());
								adapter.setList(list);
								adapter.notifyDataSetChanged();
								
								break;
							case 1:
								toast.toast(Errmsg);
								finish();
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

	/**
	 * Left empty; onCreate turns off pull refresh and loading.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}
	
	
	/**
	 * Handles adapter callbacks by view id. Only the download control is acted on, and every call
	 * is still passed on to BackCall.deal.
	 */
	private class adapterCall extends BackCall {

		public void deal(int which, Object... obj) {
			switch (which) {
			case R.id.gory_download:
				// Any type other than "0" goes straight to the download URL.
				if(type.equals("0")){					
					dlg_vip = DialogUtil.showInfoDialog1(CateGoryActivity.this, "",
							"推荐软件只支持VIP下载,您还不是VIP!开通即可下载!",
							"去开通", "取消", new BackCall() {
								@Override
								public void deal(int which, Object... obj) {
									switch (which) {
									// 去支付
									case R.id.confirm:
										// Confirm closes the prompt before the purchase request is
										// sent; httpBuyVip opens its own dialog once the request
										// succeeds.
										dlg_vip.dismiss();
										httpBuyVip();
										break;
									// 取消
									case R.id.cancel:
										dlg_vip.dismiss();
										break;
									}
									super.deal(which, obj);
								}
							});
					dlg_vip.show();
				}else{
					// The adapter passes the entry's URL as a String in obj[0]. It is opened with
					// ACTION_VIEW, so the system chooses the app that handles it.
					String buy_url = (String) obj[0];
					Uri uri = Uri.parse(buy_url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			
				break;
			}
			super.deal(which, obj);
		}

	}


}
