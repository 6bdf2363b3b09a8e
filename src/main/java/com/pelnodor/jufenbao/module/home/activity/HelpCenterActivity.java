/*
 * Shows a horizontal strip of help topics and renders the selected topic's HTML body in a WebView.
 * onCreate binds an empty adapter and calls httpHelpTitle, which fetches the topics, marks the
 * first one checked and requests its body through httpHelpDetial. Taps on a topic go through
 * adapterCall, which moves the check mark and requests that topic's body. After each fetch the
 * list field and the adapter share the same list object.
 */
package com.pelnodor.jufenbao.module.home.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.module.home.adapter.HelpTitleAdapter;
import com.pelnodor.jufenbao.module.home.model.HelpTitleModel;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.views.HorizontalListView;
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

@SuppressLint("ResourceAsColor")
public class HelpCenterActivity extends BaseActivity {

	@ViewInject(R.id.title_listview)
	private HorizontalListView title_listview;
	@ViewInject(R.id.webView)
	private WebView webView;

	private HelpTitleAdapter adapter;
	private List<HelpTitleModel> list;
	/**
	 * Id of the topic whose body was last requested. It is set from the checked item after the
	 * list loads and again on each tap.
	 */
	private String id;

	private ToastUtils toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_help_center);
		ViewUtils.inject(this);

		setTitle_V("帮助中心");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();

		toast = new ToastUtils(this);

		adapter = new HelpTitleAdapter(this);
		list = new ArrayList<HelpTitleModel>();
		adapter.setCall(new adapterCall());
		adapter.setList(list);
		title_listview.setAdapter(adapter);

		httpHelpTitle();
	}

	private void httpHelpTitle() {
		// An unsigned request with no parameters, sent to the same endpoint that httpHelpDetial
		// later calls with an id and sign.
		HttpUtilsSingle.doGet(HelpCenterActivity.this, true,
				Constant.GetHelpList,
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
							switch (Integer.valueOf(Errcode)) {
							case 0:
								list = gson.fromJson(Response,
										new TypeToken<ArrayList<HelpTitleModel>>() {
										}.getType());
								// An empty list stops here, so no topic is checked and no body is
								// requested.
								if (list.isEmpty()) {
									break;
								}
								list.get(0).setCheck(true);
								adapter.setList(list);
								adapter.notifyDataSetChanged();
								
								// The loop keeps the last checked item, so if the server already
								// marked a later item as checked, that item's id is used instead
								// of the first one's.
								for ( int i = 0 ; i < list.size();i++) {
									if(list.get(i).isCheck()){
										id = list.get(i).getId();
									}
								}
								httpHelpDetial(id);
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

	private void httpHelpDetial(String id2) {
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("id", id2));

		String sign = GetSign.genPackageSign(pair);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id2);
		params.addQueryStringParameter("sign", sign);

		// Here Response is parsed as a single JSON object, and only its body field is used.
		HttpUtilsSingle.doGet(HelpCenterActivity.this, true,
				Constant.GetHelpList, params, new RequestCallBack<String>() {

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
								JSONObject obj = new JSONObject(Response);
								
								// The HTML is loaded with about:blank as its base URL, so relative
								// links in the body resolve against that base rather than a server
								// address.
								webView.loadDataWithBaseURL("about:blank", obj.getString("body"), "text/html", "utf-8", null);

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

	private class adapterCall extends BackCall {

		public void deal(int which, Object... obj) {
			// The position is cast before the view id is checked, so every callback from the
			// adapter must put an Integer in obj[0].
			int pos = (Integer) obj[0];
			switch (which) {
			case R.id.rl_pay:
				// Clears every flag first, so after the tap exactly one topic is checked; the
				// adapter is then told to redraw before the body is requested.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setCheck(false);
				}

				list.get(pos).setCheck(true);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				
				id = list.get(pos).getId();
				Log.e("tag","id:"+id);
				httpHelpDetial(id);
				break;

			}
			super.deal(which, obj);
		}

	}

}
