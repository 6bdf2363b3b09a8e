/*
 * Shows a paged list of usage-explanation entries inside a pull-to-refresh scroll view, and opens
 * a detail screen when an entry is tapped. onCreate wires up the refresh listener and places a
 * list and an empty-state layout inside the inner ScrollView. onResume and the pull-down handler
 * reset to page 1, while the pull-up handler moves to the next page. Each of them sets page and
 * mIsStart before calling httpUseExplain, whose callback reads mIsStart to either replace the
 * adapter's items or append to them. setLists then switches between the list and the empty layout.
 */
package com.pelnodor.jufenbao.module.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.module.home.adapter.UseExplainAdapter;
import com.pelnodor.jufenbao.module.home.model.UseExplainModel;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DateTimeUtil;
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

public class UseExplainActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	private UseExplainAdapter adapter;
	private List<UseExplainModel> list;
	private LinearLayout null_information_layout;
	/**
	 * Injected by ViewUtils.inject in onCreate, so it is null before that call.
	 */
	@ViewInject(R.id.scrollview)
	private PullToRefreshScrollView scrollView;
	/**
	 * The inner ScrollView taken from the pull-to-refresh wrapper; setScrollView adds the inflated
	 * list layout to it.
	 */
	private ScrollView mScrollView;
	private MyListView listview;
	private ToastUtils toast;

	/**
	 * Page number sent to the server, starting at 1; onFailure steps it back after a failed
	 * pull-up.
	 */
	private int page = 1;
	private boolean mIsStart = false; // 是否为上拉加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_use_explain);
		// Must run after the content view is set and before scrollView is used below, because it
		// fills the @ViewInject fields from that layout.
		ViewUtils.inject(this);
		setTitle_V("使用说明");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();
		toast = new ToastUtils(this);
		scrollView.setPullLoadEnabled(true);
		scrollView.setScrollLoadEnabled(true);
		scrollView.setPullRefreshEnabled(true);
		scrollView.setOnRefreshListener(this);
		scrollView.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		mScrollView = scrollView.getRefreshableView();
		mScrollView.setFillViewport(true);
		// Has to follow getRefreshableView, since it adds to mScrollView, and precede setAdapter,
		// since it is what assigns listview.
		setScrollView();
		adapter = new UseExplainAdapter(this);
		list = new ArrayList<UseExplainModel>();
		// The adapter starts with an empty list; data arrives from the request that onResume
		// starts.
		adapter.setList(list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(listener);
	}

	@Override
	protected void onResume() {
		// Fetches on every resume, not only on creation, from the first page again.
		page = 1;
		mIsStart = false;
		httpUseExplain();
		super.onResume();
	}

	/**
	 * 修改ScrollView布局
	 */
	private void setScrollView() {
		// Inflated with no parent, so the layout params are supplied explicitly when the view is
		// added to mScrollView.
		View view = LayoutInflater.from(this).inflate(
				R.layout.scrollview_listview_layout, null);
		listview = (MyListView) view.findViewById(R.id.scrollview_listview);
		null_information_layout = (LinearLayout) view
				.findViewById(R.id.null_information_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mScrollView.addView(view, params);
	}

	/**
	 * Requests one page of 15 entries for the current page value, and lets the callback decide
	 * between replacing and appending by reading mIsStart.
	 */
	private void httpUseExplain() {
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("page", page + ""));
		pair.add(new NameValuePairSign("pagesize", "15"));
		// The sign is computed from the same page and pagesize pairs that are sent as query
		// parameters, so the two sets must change together.
		String sign = GetSign.genPackageSign(pair);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("pagesize", "15");
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.GetUseExplain, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						toast.toast("获取数据失败,请检查网络");
						// Undoes the increment from onPullUpToRefresh: if the request for page 3
						// fails, page returns to 2, so the next pull-up asks for page 3 again.
						if (mIsStart) {
							page--;
							scrollView.onPullUpRefreshComplete();
						} else {
							scrollView.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String jsonString = response.result.toString();
						try {
							JSONObject json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							List<UseExplainModel> newlist = new ArrayList<UseExplainModel>();
							// An ErrCode other than 0 or 1 falls through with newlist still empty.
							// A pull-down then shows the empty layout, and a pull-up appends
							// nothing.
							switch (Integer.valueOf(Errcode)) {
							case 0:
								newlist = gson
										.fromJson(
												Response,
												new TypeToken<ArrayList<UseExplainModel>>() {
												}.getType());
								// Gson yields null for a null or empty Response, so this keeps
								// later size checks and addAll from receiving null.
								if (newlist == null) {
									newlist = new ArrayList<UseExplainModel>();
								}
								break;
							case 1:
								toast.toast(Errmsg);
								newlist = new ArrayList<UseExplainModel>();
								// Finishes the screen, but the code below still runs with the
								// empty list.
								UseExplainActivity.this.finish();
								break;
							}

							if (mIsStart) {
								// Appends the new page to whatever list the adapter currently
								// returns, so earlier pages stay visible.
								List<UseExplainModel> li = adapter.getList();
								li.addAll(newlist);
								scrollView.onPullUpRefreshComplete();
								if (setLists(li)) {
									adapter.setList(li);
									adapter.notifyDataSetChanged();
								}
							} else {
								scrollView.onPullDownRefreshComplete();
								// When the list is empty, the adapter keeps its old items and only
								// its visibility changes.
								if (setLists(newlist)) {
									adapter.setList(newlist);
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Returns true only for a non-null, non-empty list, and shows either the list or the empty
	 * layout to match. The caller updates the adapter only when it gets true.
	 */
	private boolean setLists(List<UseExplainModel> li) {
		boolean res = false;
		Log.e("tag", (li == null ? 0 : li.size()) + "---");
		if (li != null && li.size() > 0) {
			null_information_layout.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			res = true;
		} else {
			null_information_layout.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			res = false;
		}
		return res;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		scrollView.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		// A pull-down always restarts from the first page and replaces the list.
		page = 1;
		mIsStart = false;
		httpUseExplain();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		scrollView.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		// Advances before the request, so page already holds the page being fetched, for example 1
		// becomes 2.
		page += 1;
		mIsStart = true;
		httpUseExplain();
	}

	/**
	 * Opens the detail screen in its "exp" mode for the tapped entry and then closes this list.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			UseExplainModel model = (UseExplainModel) parent.getAdapter()
					.getItem(position);
			Intent it = new Intent(UseExplainActivity.this,
					UseExplainDetialActivity.class);
			it.putExtra("type", "exp");
			it.putExtra("id", model.getId());
			startActivity(it);
			UseExplainActivity.this.finish();
		}
	};
}
