/*
 * Shows a paged news list inside a pull-to-refresh scroll view and opens a detail screen when a
 * row is tapped. onCreate builds the views and an empty adapter. onResume, pull-down and pull-up
 * each set page and mIsStart before calling httpNews. httpNews asks for one signed page of 15
 * items, and its callback either replaces the adapter's data (mIsStart false) or appends to it
 * (mIsStart true). setLists switches between the list and an empty-state layout, and a failed
 * load-more steps page back so the same page is asked for again.
 */
package com.pelnodor.jufenbao.module.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.module.home.adapter.HYNewsAdapter;
import com.pelnodor.jufenbao.module.home.model.HYNewsModel;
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

public class NewsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView>
{
	@ViewInject(R.id.news_scrollview)
	private PullToRefreshScrollView scrollView;
	private HYNewsAdapter adapter;
	private List<HYNewsModel> list;
	private ToastUtils toast;
	private ScrollView mScrollView;
	private MyListView listview;
	/**
	 * Page to request next. It is reset to 1 on resume and on pull-down, and incremented on
	 * pull-up.
	 */
	private int page=1;
	/**
	 * True while a pull-up load-more is in flight, so the response is appended instead of
	 * replacing the list. It also picks which refresh indicator the callback stops.
	 */
	private boolean mIsStart=false;
	private LinearLayout null_information_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_news);
		ViewUtils.inject(this);
		setTitle_V("VIP专区");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();
		toast=new ToastUtils(this);
		scrollView.setPullLoadEnabled(true);
		scrollView.setScrollLoadEnabled(true);
		scrollView.setPullRefreshEnabled(true);
		scrollView.setOnRefreshListener(this);
		scrollView.setLastUpdatedLabel(DateTimeUtil.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		mScrollView = scrollView.getRefreshableView();
		mScrollView.setFillViewport(true);
		// Must run after mScrollView is assigned above and before the adapter is attached below,
		// because it adds the content view to mScrollView and assigns listview.
		setScrollView();
		adapter=new HYNewsAdapter(this);
		list=new ArrayList<HYNewsModel>();
		adapter.setList(list);
		listview.setAdapter(adapter);
	}
	
	
	
	
	@Override
	protected void onResume()
	{
		// 返回时从第一页重新加载
		page = 1;
		mIsStart = false;
		// onResume also follows onCreate, so this call is also the screen's first load.
		httpNews();
		super.onResume();
	}




	private void setScrollView()
	{
		View view = LayoutInflater.from(this).inflate(
				R.layout.scrollview_listview_layout, null);
		listview = (MyListView) view.findViewById(R.id.scrollview_listview);
		listview.setOnItemClickListener(listener);
		null_information_layout = (LinearLayout) view.findViewById(
				R.id.null_information_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mScrollView.addView(view, params);
	}
	
	AdapterView.OnItemClickListener listener =
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id)
				{
					// Reads the tapped row from the list's own adapter and passes that row's id to
					// the detail screen with type "news".
					HYNewsModel model = (HYNewsModel)
							((Adapter) (parent.getAdapter())).getItem(position);
					Intent it = new Intent(NewsActivity.this, UseExplainDetialActivity.class);
					it.putExtra("type", "news");
					it.putExtra("id",model.getId());
					startActivity(it);
				}
			};
			
	private void httpNews(){
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("page", page+""));
		pair.add(new NameValuePairSign("pagesize", "15"));
		// The signature covers the same page and pagesize pairs that go into the query string.
		// sign itself is added afterwards and is not among the signed pairs.
		String sign = GetSign.genPackageSign(pair);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("pagesize", "15");
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(NewsActivity.this, true, Constant.GetNews, params,
				new RequestCallBack<String>() {

					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						
						int Errcode;
						String jsonString = responseInfo.result.toString();
						
						try
						{
							JSONObject json = new JSONObject(jsonString);
							String ErrCode = json.getString("ErrCode");
							String ErrMsg=json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson=new Gson();
							// Stays empty for ErrCode 1 and for any code other than 0, so those
							// cases fall through to the empty-state handling below.
							List<HYNewsModel> newlist=new ArrayList<HYNewsModel>();
							
								Errcode = Integer.valueOf(ErrCode);
								switch (Errcode)
								{
								case 0:

									newlist = gson.fromJson(Response,
											new TypeToken<ArrayList<HYNewsModel>>() {}.getType());
									// Gson can return null, for example for a JSON null Response.
									// An empty list keeps addAll and the refresh branch below from
									// receiving null.
									if (newlist == null)
									{
										newlist = new ArrayList<HYNewsModel>();
									}
										
									
									break;
								case 1:

									toast.toast(ErrMsg);
									newlist=new ArrayList<HYNewsModel>();
									
									break;

								}
								if (mIsStart == true)
								{
									// Load-more appends the new items to the adapter's current
									// list, so 15 existing rows plus 15 new ones gives 30. If the
									// combined list is empty, the empty-state layout is shown.
									List<HYNewsModel> li = adapter.getList();
									li.addAll(newlist);
									scrollView.onPullUpRefreshComplete();
									if (setLists(li))
									{
										adapter.setList(li);
										adapter.notifyDataSetChanged();
									}
								} else
								{
									scrollView.onPullDownRefreshComplete();// 下拉刷新
									// A refresh replaces the data with the page-1 result. When
									// that result is empty, the adapter is left untouched and only
									// the empty-state layout is shown.
									if (setLists(newlist))
									{

										adapter.setList(newlist);
										adapter.notifyDataSetChanged();

									}
								}
							
							
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
					}
					
					public void onFailure(HttpException exception, String message){
						toast.toast("获取数据失败,请检查网络");
						if (mIsStart)
						{
							// Undoes the increment from onPullUpToRefresh. If page 4 fails, page
							// returns to 3, so the next pull-up asks for page 4 again.
							page--;
							scrollView.onPullUpRefreshComplete();
						} else
						{
							scrollView.onPullDownRefreshComplete();
						}
					}
				});
	}

	/**
	 * Returns true only for a non-null, non-empty list, and shows the list in that case. Otherwise
	 * it shows the empty-state layout and hides the list.
	 */
	private boolean setLists(List<HYNewsModel> li)
	{
		boolean bol = false;
		Log.e("tag", (li == null ? 0 : li.size()) + "---");
		if (li != null && li.size() > 0)
		{
			null_information_layout.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			bol = true;
		} else
		{
			null_information_layout.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}

		return bol;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
	{
		scrollView.setLastUpdatedLabel(DateTimeUtil.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		page = 1;
		mIsStart = false;
		httpNews();
	
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
	{
		scrollView.setLastUpdatedLabel(DateTimeUtil.getFormatDateTime(DateTimeUtil.getCurrTimestamp()));
		page++;
		mIsStart = true;// 加载操作
		httpNews();
	}
}
