/*
 * Shows the signed-in user's cash and point balances above a paged rebate list, inside a
 * pull-to-refresh scroll view. From there the user can withdraw, exchange points, see point
 * details or open the rebate detail page. Every load begins with the balance request. Its callback
 * then requests one page of the rebate list, whether the balance request succeeded or failed. The
 * fields page and mIsStart are shared between the pull handlers and the list callback: with
 * mIsStart false the page replaces the adapter's list, and with it true the page is appended. A
 * successful point exchange resets to page 1 and runs the same chain again.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.adapter.MyAssetsAdapter;
import com.pelnodor.jufenbao.module.center.model.AssetModel;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DateTimeUtil;
import com.pelnodor.jufenbao.utils.DialogUtil;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资产页
 * 
 *
 */
public class UserAssetsActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {
	/**
	 * Injected by ViewUtils.inject in onCreate, and used right after it, before the content is
	 * built.
	 */
	@ViewInject(R.id.pulltorefreshscrollview)
	PullToRefreshScrollView pulltorefreshscrollview;
	/**
	 * Title-bar button that opens the rebate detail page. It is injected rather than found in the
	 * inflated content, so inject must run before setScrollView attaches its listener.
	 */
	@ViewInject(R.id.right)
	RelativeLayout right;
	List<AssetModel> list;

	private MyAssetsAdapter adapter;
	/**
	 * This view and the text views below are found in the inflated activity_user_assets content by
	 * setScrollView, so they stay null until it runs.
	 */
	MyListView lv_rebate_list;
	TextView extract_money;
	TextView gold_exchange;
	TextView assets_am, assets_gold;
	private ToastUtils toast;
	/**
	 * Holds the most recent exchange dialog so the exchange callback can dismiss it after a
	 * successful exchange.
	 */
	private Dialog dlg;
	private ScrollView mScrollView;

	/**
	 * When false, the next list response replaces the adapter's list and ends a pull-down. When
	 * true, the response is appended and ends a pull-up.
	 */
	private boolean mIsStart = false;
	/**
	 * 1-based page number sent with each 15-row list request; a pull-up raises it before the
	 * request goes out.
	 */
	private int page = 1;
	/**
	 * Point balance as text from the last successful balance response, "0" until one arrives; it
	 * is parsed with Integer.valueOf when the exchange dialog opens.
	 */
	private String gold = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.pull_to_refresh_scrollview);
		ViewUtils.inject(this);

		setTitle_V("我的资金");
		setLeftShow(1, R.drawable.img30);
		setRightShow(0, R.string.assets);
		backLeft_V();
		ViewUtils.inject(this);
		toast = new ToastUtils(this);

		pulltorefreshscrollview.setPullLoadEnabled(true);
		pulltorefreshscrollview.setPullRefreshEnabled(true);
		pulltorefreshscrollview.setOnRefreshListener(this);
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));

		mScrollView = pulltorefreshscrollview.getRefreshableView();
		// Makes the content stretch to the scroll view's height when it is shorter than the
		// screen.
		mScrollView.setFillViewport(true);
		// Must run before the adapter is attached, since this is what assigns lv_rebate_list.
		setScrollView();
		list = new ArrayList<AssetModel>();
		adapter = new MyAssetsAdapter(this);
		adapter.setList(list);
		lv_rebate_list.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the balance each time the page comes back into view, such as after a withdrawal.
		// The balance callback then requests the rebate list, from its first page again.
		page = 1;
		mIsStart = false;
		httpGetMoney();
		// Brings the view back to the top so the balances are visible again.
		mScrollView.smoothScrollTo(0, 0);
	}

	// 提现或帳戶余額
	private void setScrollView() {
		// Inflated without a parent; at the end it is added to the scroll view at full width and
		// height.
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_user_assets, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lv_rebate_list = (MyListView) view.findViewById(R.id.lv_rebate_list);
		extract_money = (TextView) view.findViewById(R.id.extract_money);
		gold_exchange = (TextView) view.findViewById(R.id.gold_exchange);
		assets_am = (TextView) view.findViewById(R.id.assets_am);
		assets_gold = (TextView) view.findViewById(R.id.assets_gold);
		LinearLayout my_gold = (LinearLayout) view.findViewById(R.id.my_gold);
		// 提现
		extract_money.setOnClickListener(listener);
		// 金币兑换
		gold_exchange.setOnClickListener(listener);
		// 我的金币
		my_gold.setOnClickListener(listener);
		// 返利明细
		right.setOnClickListener(listener);
		mScrollView.addView(view, params);
	}

	/**
	 * A single handler for the three content buttons and the title-bar button, switching on the
	 * clicked view's id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.extract_money:
				intent.setClass(UserAssetsActivity.this,
						ExtractMoneyActivity.class);
				startActivity(intent);
				break;
			case R.id.gold_exchange:
				// The dialog gets the point balance as an int, so gold must hold a decimal integer
				// here; a click before any balance has arrived passes 0.
				dlg = DialogUtil.ShowGoldExchangeDialog(UserAssetsActivity.this,
						Integer.valueOf(gold), new BackCall() {

							@Override
							public void deal(int id, Object... obj) {
								// obj[0] is cast before the id is checked, so every dialog
								// callback must pass a String first, the entered amount.
								String num = (String) obj[0];
								switch (id) {
								// Only the exchange button starts a request, and the dialog stays
								// open until that request reports code 0.
								case R.id.tv_exchange:
									httpGetGoldChange(num);
									break;

								default:
									break;
								}
							}
						});
				dlg.show();
				break;
			case R.id.my_gold:
				intent.setClass(UserAssetsActivity.this,
						MyGoldDetailActivity.class);
				startActivity(intent);
				break;
			case R.id.right:
				intent.setClass(UserAssetsActivity.this,
						UserAssetsDetailActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	// 返利详情
	private void httpMyFanli() {
		// The sign is computed over the same name-value pairs that are sent as query parameters,
		// so a parameter added to the request must also be added here.
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		pair.add(new NameValuePairSign("page", page + ""));
		pair.add(new NameValuePairSign("pagesize", "15"));
		String sign = GetSign.genPackageSign(pair);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ExitApplication.getUser_id());
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("pagesize", "15");
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.GetMyFanli, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							// getString throws JSONException if any of the three keys is missing;
							// that is caught below, and the list is then left as it was.
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							List<AssetModel> newlist = new ArrayList<AssetModel>();
							// A code other than 0 or 1 falls through with the empty list, which
							// clears the list on a refresh or adds nothing on a pull-up.
							switch (Integer.valueOf(Errcode)) {
							case 0:
								// Response holds a JSON array of rows, and Gson returns null for a
								// JSON null, hence the check below.
								newlist = gson
										.fromJson(
												Response,
												new TypeToken<ArrayList<AssetModel>>() {
												}.getType());
								if (newlist == null) {
									newlist = new ArrayList<AssetModel>();
								}
								break;
							case 1:
								toast.toast(Errmsg);
								newlist = new ArrayList<AssetModel>();
								break;
							}
							// Example: after page 1 shows 15 rows, a pull-up asks for page 2 and
							// its rows go after those 15. A pull-down asks for page 1 again, and
							// the list then shows only those rows.
							if (mIsStart) {
								List<AssetModel> li = adapter.getList();
								li.addAll(newlist);
								pulltorefreshscrollview
										.onPullUpRefreshComplete();
								adapter.setList(li);
								adapter.notifyDataSetChanged();
							} else {
								pulltorefreshscrollview
										.onPullDownRefreshComplete();
								adapter.setList(newlist);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toast.toast("获取数据失败,请检查网络");
						// The pull ends, and a failed pull-up gives its page number back.
						if (mIsStart) {
							page--;
							pulltorefreshscrollview.onPullUpRefreshComplete();
						} else {
							pulltorefreshscrollview.onPullDownRefreshComplete();
						}
					}
				});
	}

	// 請求數據
	private void httpGetMoney() {
		// The balance request is signed over the user id alone.
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(list);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.MONEY, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							JSONObject js;
							// Only code 0 updates the two labels and gold; code 1 shows the server
							// message and keeps the old values.
							switch (Integer.valueOf(Errcode)) {
							case 0:
								js = new JSONObject(Response);
								// am is shown after a yuan sign and point before the coin unit,
								// both as the text the server sends.
								assets_am.setText("¥" + js.getString("am"));
								assets_gold.setText(js.getString("point")
										+ "枚");
								gold = js.getString("point");
								break;
							case 1:
								toast.toast(Errmsg);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The list request follows here and in onFailure, so the list still loads
						// when the balance request fails or its reply cannot be parsed.
						httpMyFanli();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toast.toast("获取数据失败,请检查网络");
						httpMyFanli();
					}
				});
	}
	
	
	/**
	 * GoldChange
	 */
	private void httpGetGoldChange(String mon) {
		// mon is the amount text from the dialog; it is sent as given and is included in the sign.
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		list.add(new NameValuePairSign("mon", mon));
		String sign = GetSign.genPackageSign(list);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ExitApplication.getUser_id());
		params.addQueryStringParameter("mon", mon);
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.GOLD_CHANGE, params,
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
							case 0:
								// After a successful exchange the balance, and through its
								// callback the list from its first page, is reloaded before the
								// dialog closes.
								page = 1;
								mIsStart = false;
								httpGetMoney();
								dlg.dismiss();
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
						// On failure, as with code 1, the dialog stays open so the user can try
						// again.
						toast.toast("获取数据失败,请检查网络");
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 下拉刷新
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		page = 1;
		mIsStart = false;
		// A pull-down restarts from page 1 in replace mode and reloads the balance first.
		httpGetMoney();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 上拉刷新
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		// A pull-up also goes through httpGetMoney, so each extra page refreshes the balance too.
		// The page number raised here is taken back by the list request's failure handler.
		page++;
		mIsStart = true;
		httpGetMoney();
	}
}
