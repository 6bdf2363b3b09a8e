/*
 * Shows the signed-in user's gold records as a list inside a pull-to-refresh scroll view. Two
 * radio buttons switch between a GOLD_GET request and a GOLD_OUT request. onCreate builds the
 * screen, inserts the list layout through setScrollView and sends the GOLD_GET request, and each
 * radio change sends the matching request. Both requests sign the user id, send it as query
 * parameters, read an ErrCode/ErrMsg/Response envelope, and pass the decoded CouponModel list to
 * one shared adapter. The isFrist flag, set by the pull callbacks, decides whether a result
 * replaces the list or is appended to it.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.adapter.MyGoldAdapter;
import com.pelnodor.jufenbao.module.center.model.CouponModel;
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

public class MyGoldDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView>{
	@ViewInject(R.id.rg_group)
	private RadioGroup rg_group;
	@ViewInject(R.id.rg_button1)
	private RadioButton rg_button1;
	@ViewInject(R.id.rg_button2)
	private RadioButton rg_button2;
	private ScrollView mScrollView;
	private MyListView lv_gold_detail;
	private LinearLayout null_information_layout;
	private MyGoldAdapter adapter;
	@ViewInject(R.id.pulltorefreshscrollview)
	PullToRefreshScrollView pulltorefreshscrollview;
	private ToastUtils toast;
	/**
	 * page is reset to 1 on pull-down and raised by one on pull-up.
	 */
	private int page = 1;
	/**
	 * When true, the next response replaces the adapter's list; when false, it is appended to it.
	 * It starts true, so the first load replaces.
	 */
	private boolean isFrist = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_my_gold_detail);
		ViewUtils.inject(this);
		setTitle_V("我的金币");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();
		toast = new ToastUtils(this);
		// Both pull gestures are switched off here, so loading starts from onCreate and the radio
		// buttons, although the refresh listener is still registered.
		pulltorefreshscrollview.setPullLoadEnabled(false);
		pulltorefreshscrollview.setPullRefreshEnabled(false);
		pulltorefreshscrollview.setOnRefreshListener(this);
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		// The inner ScrollView is what setScrollView adds the list layout to. fillViewport
		// stretches that child to the visible height, so the empty-state layout can fill the
		// screen.
		mScrollView = pulltorefreshscrollview.getRefreshableView();
        mScrollView.setFillViewport(true);
        // This must run before any request, because the response callbacks use adapter,
        // lv_gold_detail and null_information_layout, which are only set in this method.
        setScrollView();
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each switch sends a new request and leaves isFrist as it is. With the initial
				// true value, the new result replaces what the other tab showed.
				if (checkedId == rg_button1.getId()) {
					rg_button1.setChecked(true);
					rg_button2.setChecked(false);
					httpGetGoldGet();
				} else if (checkedId == rg_button2.getId()) {
					rg_button1.setChecked(false);
					rg_button2.setChecked(true);
					httpGetGoldOut();
				}
				
			}
		});
        httpGetGoldGet();
	}

	private void httpGetGoldGet() {
		// The sign is computed over the same single id pair that is sent as a query parameter, and
		// is sent next to it, so the two id values must match.
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(list);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.GOLD_GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						JSONObject json;
						try {
							json = new JSONObject(jsonString);
							// getString throws JSONException if ErrCode, ErrMsg or Response is
							// missing. The catch below then leaves the list and the refresh
							// indicators as they were.
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							List<CouponModel> new_list = new ArrayList<CouponModel>();
							switch (Integer.valueOf(Errcode)) {
							case 0:
								// Gson returns null for a JSON null Response, and both hasItems
								// and the null check below accept that.
								new_list = gson.fromJson(Response,new TypeToken<List<CouponModel>>() {
								}.getType());
								break;
							// ErrCode 1 shows the server's message and falls through to the
							// empty-result path below. ErrCode 2 does the same without a message.
							case 1:
								toast.toast(Errmsg);
								new_list = new ArrayList<CouponModel>();
								pulltorefreshscrollview.onPullUpRefreshComplete();
								pulltorefreshscrollview.onPullDownRefreshComplete();
								break;
							case 2:
								new_list = new ArrayList<CouponModel>();
								pulltorefreshscrollview.onPullUpRefreshComplete();
								pulltorefreshscrollview.onPullDownRefreshComplete();
								break;
							// Any other code keeps the empty list created above, so it is treated
							// like an empty result.
							default:
								break;
							}
							// In replace mode, an empty result hides the list and shows the
							// empty-state layout without clearing the adapter. For example, if
							// GOLD_GET gave 5 items and GOLD_OUT then returns ErrCode 2, the 5
							// items stay in the adapter but are hidden.
							if (isFrist) {
								if (hasItems(new_list)) {
									adapter.setList(new_list);
									adapter.notifyDataSetChanged();
								}
								pulltorefreshscrollview
								.onPullDownRefreshComplete();
							} else {
								// In append mode, the new page is added to the adapter's current
								// list. For example, 10 held items plus 10 new ones give 20, while
								// an empty page only shows the "no more" toast.
								if (new_list == null
										|| new_list.size() == 0) {
									toast.toast("没有更多信息！");
								} else {
									List<CouponModel> all_list = adapter
											.getList();
									all_list.addAll(new_list);
									adapter.setList(all_list);
									adapter.notifyDataSetChanged();
								}
								pulltorefreshscrollview
										.onPullUpRefreshComplete();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The refresh indicators are not completed on failure, so only the toast
						// reports it.
						toast.toast("获取数据失败,请检查网络");
					}
				});
	}
	
	/**
	 * Same flow and handling as httpGetGoldGet, but against GOLD_OUT.
	 */
	private void httpGetGoldOut() {
		
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(list);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.GOLD_OUT, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = responseInfo.result.toString();
						JSONObject json;
						try {
							json = new JSONObject(jsonString);
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							List<CouponModel> new_list = new ArrayList<CouponModel>();
							switch (Integer.valueOf(Errcode)) {
							case 0:
								new_list = gson.fromJson(Response,new TypeToken<List<CouponModel>>() {
								}.getType());
								break;
							case 1:
								toast.toast(Errmsg);
								new_list = new ArrayList<CouponModel>();
								pulltorefreshscrollview.onPullUpRefreshComplete();
								pulltorefreshscrollview.onPullDownRefreshComplete();
								break;
							case 2:
								new_list = new ArrayList<CouponModel>();
								pulltorefreshscrollview.onPullUpRefreshComplete();
								pulltorefreshscrollview.onPullDownRefreshComplete();
								break;
							default:
								break;
							}
							// Because both endpoints share one adapter, a successful GOLD_OUT
							// result here replaces the GOLD_GET entries.
							if (isFrist) {
								if (hasItems(new_list)) {
									adapter.setList(new_list);
									adapter.notifyDataSetChanged();
								}
								pulltorefreshscrollview
								.onPullDownRefreshComplete();
							} else {
								if (new_list == null
										|| new_list.size() == 0) {
									toast.toast("没有更多信息！");
								} else {
									List<CouponModel> all_list = adapter
											.getList();
									all_list.addAll(new_list);
									adapter.setList(all_list);
									adapter.notifyDataSetChanged();
								}
								pulltorefreshscrollview
										.onPullUpRefreshComplete();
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
	 * The layout is inflated with no parent, so the MATCH_PARENT params passed to addView are the
	 * ones that apply.
	 */
	private void setScrollView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_gold_detail, null);
		null_information_layout = (LinearLayout) view
				.findViewById(R.id.null_information_layout);
		lv_gold_detail = (MyListView) view.findViewById(R.id.lv_gold_detail);
		adapter = new MyGoldAdapter(this);
		lv_gold_detail.setAdapter(adapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mScrollView.addView(view, params);
	}

	/**
	 * Returns true only when the list has items. It also switches views: the list shows for
	 * items, and the empty-state layout shows for null or empty input.
	 */
	private boolean hasItems(List<CouponModel> rewordList) {
		boolean hasItems = false;
		// The null case also covers a Gson result of null.
		if (rewordList == null || rewordList.size() == 0) {
			null_information_layout.setVisibility(View.VISIBLE);
			lv_gold_detail.setVisibility(View.GONE);
		} else {
			null_information_layout.setVisibility(View.GONE);
			lv_gold_detail.setVisibility(View.VISIBLE);
			hasItems = true;
		}
		return hasItems;
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		// A pull-down only resets to replace mode and page 1. No request is sent from here.
		isFrist = true;
		page = 1;
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		pulltorefreshscrollview.setLastUpdatedLabel(DateTimeUtil
				.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		// A pull-up only switches to append mode and moves to the next page. No request is sent
		// from here.
		isFrist = false;
		page++;
	}
}
