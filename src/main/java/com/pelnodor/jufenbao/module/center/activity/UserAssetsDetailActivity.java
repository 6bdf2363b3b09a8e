/*
 * Shows the user's rebate list on its own, with a pull-to-refresh scroll view, and opens the
 * rebate rules page from the title bar. It reuses the asset page layout with its balance block
 * hidden. Unlike the asset page, it requests the list directly, with no balance request first.
 * onResume and the pull handlers set page and mIsStart, and the list callback reads them: it
 * replaces the adapter's list when mIsStart is false and appends to it when true.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.adapter.MyAssetsAdapter;
import com.pelnodor.jufenbao.module.center.model.AssetModel;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DateTimeUtil;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.views.MyListView;
import com.pelnodor.jufenbao.views.PullToRefreshBase;
import com.pelnodor.jufenbao.views.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返利详情
 * 
 *
 */
public class UserAssetsDetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {
	/**
	 * Assigned with findViewById in onCreate.
	 */
	@ViewInject(R.id.pulltorefreshscrollview)
	PullToRefreshScrollView pulltorefreshscrollview;

	List<AssetModel> list;
	private ToastUtils toast;
	private MyAssetsAdapter adapter;
	/**
	 * Assigned by setScrollView from the inflated content, so it is null until that runs.
	 */
	private MyListView lv_rebate_list;
	private ScrollView mScrollView;

	/**
	 * When false, a list response replaces the list and ends a pull-down; when true, it is
	 * appended and ends a pull-up.
	 */
	private boolean mIsStart = false;
	/**
	 * 1-based page number of 15-row pages sent with each list request.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.pull_to_refresh_scrollview);

		setTitle_V("我的返利");
		setLeftShow(1, R.drawable.img30);
		setRightShow(0, R.string.assetsrule);
		backLeft_V();
		toast = new ToastUtils(this);

		pulltorefreshscrollview = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
		pulltorefreshscrollview.setPullLoadEnabled(true);
		pulltorefreshscrollview.setPullRefreshEnabled(true);
		pulltorefreshscrollview.setOnRefreshListener(this);
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));

		mScrollView = pulltorefreshscrollview.getRefreshableView();
		mScrollView.setFillViewport(true);
		// Must come before setAdapter, since it assigns lv_rebate_list.
		setScrollView();
		list = new ArrayList<AssetModel>();
		adapter = new MyAssetsAdapter(this);
		adapter.setList(list);
		lv_rebate_list.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		// Reloads on every resume from the first page, so returning from the rules page shows the
		// list anew.
		page = 1;
		mIsStart = false;
		httpMyFanli();
		super.onResume();
	}

	@Override
	@OnClick({ R.id.right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			Intent intent = new Intent(this, UserAssetsRuleActivty.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 返利详情
	private void httpMyFanli() {
		// The sign covers the same pairs that are sent as query parameters, so the two lists must
		// change together.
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
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							List<AssetModel> newlist = new ArrayList<AssetModel>();
							// A code other than 0 or 1 leaves newlist empty with no message, so a
							// refresh then shows an empty list.
							switch (Integer.valueOf(Errcode)) {
							case 0:
								newlist = gson
										.fromJson(
												Response,
												new TypeToken<ArrayList<AssetModel>>() {
												}.getType());
								// Gson returns null when Response is a JSON null, and the null
								// would break addAll and the adapter below.
								if (newlist == null) {
									newlist = new ArrayList<AssetModel>();
								}
								break;
							case 1:
								toast.toast(Errmsg);
								newlist = new ArrayList<AssetModel>();
								break;
							}
							// Example: with 30 rows from pages 1 and 2 shown, a pull-up for page 3
							// adds its rows after them, while a pull-down shows only page 1 again.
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

	private void setScrollView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_user_assets, null);
		 // Hides the balance block of the shared layout so only the list remains.
		 view.findViewById(R.id.assets_top).setVisibility(View.GONE);
		lv_rebate_list = (MyListView) view.findViewById(R.id.lv_rebate_list);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mScrollView.addView(view, params);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 下拉刷新
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		// A pull-down restarts from page 1 in replace mode.
		page = 1;
		mIsStart = false;
		httpMyFanli();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 上拉刷新
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		// Example: with page 3 shown, a pull-up requests page 4 and appends it; if the request
		// fails, onFailure sets page back to 3.
		page++;
		mIsStart = true;
		httpMyFanli();
	}
}
