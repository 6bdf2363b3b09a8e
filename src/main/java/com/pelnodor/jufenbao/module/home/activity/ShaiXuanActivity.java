/*
 * Lets the user pick fan filter criteria (province and city, sex, age band and industry) and
 * returns them to the launching activity as result extras. The "type" extra gates the four picker
 * rows. When it equals "0", tapping a row shows a members-only prompt instead. Confirming that
 * prompt fetches a VIP order, shows a purchase dialog and starts an Alipay payment, whose outcome
 * comes back through mHandler1. The sex and age pickers are built once in init. The region picker
 * is rebuilt from a raw JSON resource on every tap, and the industry picker from a server response
 * on every tap. Each selection is written into its TextView, or into industry_id, and the confirm
 * button reads them back.
 */
package com.pelnodor.jufenbao.module.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.alipay.Pay;
import com.pelnodor.jufenbao.alipay.Result;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.model.UserInfoModel;
import com.pelnodor.jufenbao.module.home.model.VipModel;
import com.pelnodor.jufenbao.module.login.model.HangyeModel;
import com.pelnodor.jufenbao.module.login.model.ProvinceBase;
import com.pelnodor.jufenbao.module.login.model.area;
import com.pelnodor.jufenbao.module.login.model.city;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DialogUtil;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.Utils;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.views.pickerview.OptionsPopupWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShaiXuanActivity extends BaseActivity {

	/**
	 * Province names for the picker's first column; entry i lines up with entry i of
	 * options2Items.
	 */
	private ArrayList<String> options1Items = new ArrayList<String>();

	/**
	 * City names per province, parallel to options1Items; province() clears and refills both
	 * together.
	 */
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	private ArrayList<String> sexList = new ArrayList<String>();
	private ArrayList<String> yearList = new ArrayList<String>();
	private OptionsPopupWindow popSex;
	private OptionsPopupWindow popYear;
	private OptionsPopupWindow popHangye;
	private Dialog dlg_vip;
	private Dialog dlg_buy_vip;
	/**
	 * Taken from the launching intent; onclick calls equals on it for every picker row, so the
	 * intent must carry this extra.
	 */
	private String type;
	private ToastUtils toast;
	/**
	 * Empty until an industry is picked; it is returned unchanged under "industry_id", so an
	 * unpicked industry sends an empty string.
	 */
	private String industry_id = "";
	/**
	 * Replaced by each successful industry fetch; the industry picker's listener indexes into it
	 * with the selected position.
	 */
	private List<HangyeModel> hangye = new ArrayList<HangyeModel>();
	/**
	 * province, city and region are scratch fields that province() overwrites on each loop pass.
	 */
	private List<ProvinceBase> province;
	private List<city> city;
	private List<area> region;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.tv_year)
	private TextView tv_year;
	@ViewInject(R.id.tv_hangye)
	private TextView tv_hangye;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView_V(R.layout.activity_shai_xuan);
		// Injection fills the @ViewInject fields and binds the @OnClick handler, so it must follow
		// setContentView_V and precede any use of those views.
		ViewUtils.inject(this);

		setTitle_V("粉丝筛选");
		setLeftShow(1, R.drawable.img30);
		backLeft_V();

		type = getIntent().getStringExtra("type");
		init();
		toast = new ToastUtils(this);
	}

	/**
	 * One handler serves the four picker rows and the confirm button; only the rows are gated by
	 * type.
	 */
	@OnClick({ R.id.ll_address, R.id.ll_sex, R.id.ll_year, R.id.ll_hangye,
			R.id.sx_tv })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.ll_address:// 城市
			if (type.equals("0")) {
				// Confirm dismisses the prompt and requests a VIP order; cancel only dismisses.
				// Either way, BackCall's own deal runs afterwards.
				dlg_vip = DialogUtil.showInfoDialog1(this, "", "筛选功能仅限会员使用!", "去开通",
						"取消", new BackCall() {
							public void deal(final int which, Object... obj) {
								switch (which) {
								case R.id.confirm:
									dlg_vip.dismiss();
									httpBuyVip();
									break;
								case R.id.cancel:
									dlg_vip.dismiss();
									break;
								}
								super.deal(which, obj);
							};
						});
				dlg_vip.show();
			} else {
				// The raw region file is parsed again on every tap, so the picker always reflects
				// the freshly parsed lists.
				InputStream inputStream = getResources().openRawResource(
						R.raw.region);
				province(inputStream);

				OptionsPopupWindow pwOptions = new OptionsPopupWindow(this);
				pwOptions.setPicker(options1Items, options2Items, true);
				// Opens on the first province and that province's first city.
				pwOptions.setSelectOptions(0, 0, 0);
				pwOptions
						.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
							// option2 is relative to the chosen province, so options1=2, option2=0
							// yields options1Items[2] + "," + the first city name of that
							// province; options3 is ignored.
							public void onOptionsSelect(int options1,
									int option2, int options3) {
								// 返回的分别是三个级别的选中位置
								String tx = options1Items.get(options1)
										+ ","
										+ options2Items.get(options1)
												.get(option2);
								tv_address.setText(tx);

							}
						});
				// 以本页的视图为锚点显示
				pwOptions.showAtLocation(tv_address, Gravity.BOTTOM, -2, -2);
			}

			break;
		case R.id.ll_sex:// 性别
			if (type.equals("0")) {
				dlg_vip = DialogUtil.showInfoDialog1(this, "", "筛选功能仅限会员使用!", "去开通",
						"取消", new BackCall() {
							public void deal(final int which, Object... obj) {
								switch (which) {
								case R.id.confirm:
									dlg_vip.dismiss();
									httpBuyVip();
									break;
								case R.id.cancel:
									dlg_vip.dismiss();
									break;
								}
								super.deal(which, obj);
							};
						});
				dlg_vip.show();
			} else {
				// popSex was built in init during onCreate, so it exists before any click can
				// arrive.
				popSex.showAtLocation(tv_sex, Gravity.BOTTOM, 0, 0);
			}

			break;
		case R.id.ll_year:// 年龄
			if (type.equals("0")) {
				dlg_vip = DialogUtil.showInfoDialog1(this, "", "筛选功能仅限会员使用!", "去开通",
						"取消", new BackCall() {
							public void deal(final int which, Object... obj) {
								switch (which) {
								case R.id.confirm:
									dlg_vip.dismiss();
									httpBuyVip();
									break;
								case R.id.cancel:
									dlg_vip.dismiss();
									break;
								}
								super.deal(which, obj);
							};
						});
				dlg_vip.show();
			} else {
				popYear.showAtLocation(tv_year, Gravity.BOTTOM, 0, 0);
			}

			break;
		case R.id.ll_hangye:// 行业
			if (type.equals("0")) {
				dlg_vip = DialogUtil.showInfoDialog1(this, "", "筛选功能仅限会员使用!", "去开通",
						"取消", new BackCall() {
							public void deal(final int which, Object... obj) {
								switch (which) {
								case R.id.confirm:
									dlg_vip.dismiss();
									httpBuyVip();
									break;
								case R.id.cancel:
									dlg_vip.dismiss();
									break;
								}
								super.deal(which, obj);
							};
						});
				dlg_vip.show();
			} else {
				// The industry picker is built and shown only inside the fetch callback, so
				// nothing opens until the request succeeds.
				httpGetHangye();
			}

			break;
		case R.id.sx_tv:
			// Sends the TextViews' current text as-is, so a row the user never picked returns
			// whatever the layout shows there.
			Intent intent = new Intent();
			intent.putExtra("city", tv_address.getText().toString());
			intent.putExtra("sex", tv_sex.getText().toString());
			intent.putExtra("age", tv_year.getText().toString());
			intent.putExtra("industry_id", industry_id);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * 开通会员
	 */
	private void httpBuyVip() {
		// The sign is computed over the same id that goes into the query string, and is then sent
		// beside it as "sign".
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(list);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(this, true, "http://shop-api.example:8001/api/User/GetBuyVip?", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result.toString();
						JSONObject json;
						try {
							json = new JSONObject(jsonStr);
							// A missing key throws JSONException, which is only printed, so the
							// dialog never appears.
							String Errcode = json.getString("ErrCode");
							String Errmsg = json.getString("ErrMsg");
							String Response = json.getString("Response");
							Gson gson = new Gson();
							VipModel vip = new VipModel();
							// Only codes 0 and 1 are handled; any other code leaves the screen
							// unchanged.
							switch (Integer.parseInt(Errcode)) {
							case 0:// 请求成功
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

					// A failed request shows nothing and leaves the screen as it was.
					@Override
					public void onFailure(HttpException error, String message) {

					}
				});
	}

	/**
	 * 购买会员
	 */
	private void BuyVIP(final VipModel vip) {
		// The purchase dialog gets the server's VIP offer together with the current user's type
		// from UserInfoModel.
		dlg_buy_vip = DialogUtil.ShowBuyVipDialog(this, vip, UserInfoModel
				.getUser().getType(), new BackCall() {
			public void deal(int which, Object... obj) {
				switch (which) {
				// Opens the VIP explanation screen and closes the purchase dialog.
				case R.id.vip_explain:
					Intent it = new Intent(ShaiXuanActivity.this,
							VIPExplainActivity.class);
					startActivity(it);
					dlg_buy_vip.dismiss();
					break;
				case R.id.tv_vip_pay:// 支付
					// The dialog passes the chosen price as the second callback argument, a
					// numeric string. It is parsed to a double and formatted by Utils.format
					// before payment, while the order number comes from the server's VipModel.
					String price = (String) obj[1];
					// The Alipay URL goes into a shared Constant field before paying. Payment
					// starts only when the server supplied a URL; otherwise the tap does nothing.
					Constant.REC_URL_PAL = vip.getAlipay_url();
					if (Constant.REC_URL_PAL != null) {

						Pay.Pay_Pay(ShaiXuanActivity.this,
								"聚粉宝购买Vip", vip.getOrder_no(),
								Utils.format(Double.parseDouble(price)), mHandler1);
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
	 * Payment results arrive here. A message with what 1 carries a raw result string, which Result
	 * parses for its status. A message with what 2 carries a check result that is shown verbatim.
	 */
	final Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					toast.toast("支付成功");
					// Only a confirmed success closes the purchase dialog; pending or failed
					// results leave it open.
					dlg_buy_vip.dismiss();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						toast.toast("支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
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

	/**
	 * 行业
	 */
	private void httpGetHangye() {
		// Requests the industry list with no parameters; a network failure only shows a toast.
		HttpUtilsSingle.doGet(this, true, Constant.Hangye,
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
							case 0:// 请求成功
								hangye = gson
										.fromJson(
												Response,
												new TypeToken<List<HangyeModel>>() {
												}.getType());
								// Names are added in the same order as hangye, so a picker
								// position maps directly to the matching model and its id.
								final ArrayList<String> hangyeList = new ArrayList<String>();
								for (int i = 0; i < hangye.size(); i++) {
									hangyeList
											.add(hangye.get(i)
													.getIndustry());

								}

								popHangye = new OptionsPopupWindow(
										ShaiXuanActivity.this);
								popHangye.setPicker(hangyeList);
								popHangye.setSelectOptions(0);
								popHangye
										.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

											public void onOptionsSelect(
													int options1,
													int option2,
													int options3) {
												// Picking position 3, for example, stores
												// hangye.get(3).getId() and shows hangyeList.get(3).
												industry_id = hangye.get(
														options1).getId();
												tv_hangye
														.setText(hangyeList
																.get(options1));
											}
										});

								// Restoring opacity on dismiss pairs with the 0.6 dimming applied
								// just after the picker is shown.
								popHangye
										.setOnDismissListener(new PopupWindow.OnDismissListener() {

											public void onDismiss() {
												backgroundAlpha(1f);
											}
										});

								popHangye.showAtLocation(tv_hangye,
										Gravity.BOTTOM, 0, 0);
								backgroundAlpha(0.6f);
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
					public void onFailure(HttpException error, String message) {
						toast.toast("获取数据失败,请检查网络");

					}
				});
	}

	/**
	 * Sets the alpha of the whole activity window. 1f is fully opaque, and the industry picker
	 * uses 0.6f while it is open.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Fills the fixed sex and age lists and builds a one-column picker for each. Their listeners
	 * copy the chosen label into the matching TextView.
	 */
	private void init() {
		sexList.add("男");
		sexList.add("女");

		yearList.add("70后");
		yearList.add("80后");
		yearList.add("90后");
		yearList.add("00后");
		yearList.add("10后");

		popSex = new OptionsPopupWindow(this);
		popSex.setPicker(sexList);
		popSex.setSelectOptions(0);
		popSex.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

			public void onOptionsSelect(int options1, int option2,
					int options3) {
				tv_sex.setText(sexList.get(options1));
			}
		});

		popYear = new OptionsPopupWindow(this);
		popYear.setPicker(yearList);
		popYear.setSelectOptions(0);
		popYear.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

			public void onOptionsSelect(int options1, int option2,
					int options3) {
				tv_year.setText(yearList.get(options1));
			}
		});

	}

	/**
	 * Parses the resource's "data" array into ProvinceBase objects. It then flattens them into two
	 * parallel lists: one province name per entry and, at the same index, that province's city
	 * names.
	 */
	private void province(InputStream inputStream) {
		String jsonString = getString(inputStream);
		try {
			JSONObject jsondata = new JSONObject(jsonString);
			Gson gson = new Gson();
			province = gson.fromJson(jsondata.getString("data"),
					new TypeToken<List<ProvinceBase>>() {
					}.getType());
			Log.e("tag", province.toString());
			// 每次打开都重新解析，先清空上一次的结果
			options1Items.clear();
			options2Items.clear();
			for (int i = 0; i < province.size(); i++) {
				options1Items.add(province.get(i).getName());

				city = province.get(i).getCity();

				ArrayList<String> cityNames = new ArrayList<String>();
				ArrayList<ArrayList<String>> areaLists = new ArrayList<ArrayList<String>>();

				// Each city's area names are read here but are not placed in the picker lists, so
				// the region picker shows only two levels.
				for (int j = 0; j < city.size(); j++) {
					cityNames.add(city.get(j).getName());
					region = city.get(j).getArea();
					ArrayList<String> areaNames = new ArrayList<String>();
					for (int k = 0; k < region.size(); k++) {
						areaNames.add(region.get(k).getName());
					}
					areaLists.add(areaNames);
				}
				options2Items.add(cityNames);
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Reads the whole stream as UTF-8 line by line and appends "\n" after each line, so non-empty
	 * input always ends in a newline. On an IOException, the text read so far is returned.
	 */
	public static String getString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();

		}

		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();

		}
		return sb.toString();
	}
}
