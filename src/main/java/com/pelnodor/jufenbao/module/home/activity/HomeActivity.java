/*
 * Runs the app's home screen: it shows the signed-in user's profile, a banner carousel and buttons
 * for the app's features. Each button is routed through onclick, which either asks the user to log
 * in or starts a signed HTTP request. That request's callback drives the next step: a dialog,
 * another request, or a jump to another activity. Every request follows one pattern: the query
 * parameters are listed again as NameValuePairSign pairs, GetSign.genPackageSign turns that list
 * into a "sign" parameter, and the JSON reply carries ErrCode, ErrMsg and a Response string.
 * user_id, the filter fields and the refresh flag are shared state that the click handlers set and
 * the callbacks read.
 */
package com.pelnodor.jufenbao.module.home.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.alipay.Pay;
import com.pelnodor.jufenbao.alipay.Result;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.base.Img;
import com.pelnodor.jufenbao.module.center.activity.CenterActivity;
import com.pelnodor.jufenbao.module.center.activity.UserToWeishangActivity;
import com.pelnodor.jufenbao.module.center.model.UserInfoModel;
import com.pelnodor.jufenbao.module.home.model.SignInModel;
import com.pelnodor.jufenbao.module.home.model.VipModel;
import com.pelnodor.jufenbao.module.login.activity.LoginActivity;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DialogUtil;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.PreferenceUtils;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.Utils;
import com.pelnodor.jufenbao.utils.phone.ContactInfo;
import com.pelnodor.jufenbao.utils.phone.ContactService;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.versions.UpdateManagerUtils;
import com.pelnodor.jufenbao.views.CircleImageView;
import com.pelnodor.jufenbao.views.ImageCycleView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.wpa.WPA;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NewApi lint suppression covers the whole activity, so API-level checks are not reported for
 * any member here.
 */
@SuppressLint("NewApi")
public class HomeActivity extends BaseActivity {
	/**
	 * The ViewInject fields are filled by ViewUtils.inject in onCreate and stay null until that
	 * call has run.
	 */
	@ViewInject(R.id.center_img)
	private CircleImageView center_img;

	@ViewInject(R.id.tv_fans_num)
	private TextView tv_fans_num;

	@ViewInject(R.id.tv_user_fans)
	private TextView tv_user_fans;

	@ViewInject(R.id.tv_username)
	private TextView tv_username;

	@ViewInject(R.id.ll_addfans)
	private LinearLayout ll_addfans;

	@ViewInject(R.id.imageCycleView)
	private ImageCycleView imageCycleView;

	/**
	 * Shared by every "please log in" dialog; each tap that needs a login replaces it, and its
	 * callbacks dismiss whichever dialog is stored here at that moment.
	 */
	private Dialog dlg;

	/**
	 * dlg_vip is the "VIP only" prompt from the add-friends button, and dlg_delete is the
	 * clear-contacts confirmation. Each callback dismisses its own dialog through these fields.
	 */
	private Dialog dlg_vip;
	private Dialog dlg_delete;

	/**
	 * Holds the contacts most recently downloaded by httpFans; it is replaced wholesale on each
	 * successful download and is then written to the phone's address book.
	 */
	private List<ContactInfo> fansList;

	/**
	 * Kept as a field so the payment handler mHandler1 can close the purchase dialog once the
	 * payment succeeds.
	 */
	private Dialog dlg_buy_vip;

	private Dialog dlg_share;

	/**
	 * One Intent reused by several buttons; setClass changes the target, but extras such as "tag"
	 * or "type" added on an earlier tap stay on it for later launches.
	 */
	Intent it = new Intent();

	/**
	 * Static, yet assigned again in every onCreate, so it always wraps the context of the activity
	 * created most recently.
	 */
	private static ToastUtils toast;

	/**
	 * Read from preferences with a default of "", so it is never null; an empty string means
	 * nobody is logged in, and most buttons check it before doing any network work.
	 */
	private String user_id;

	/**
	 * city, sex, age and industry_id are the fan filters returned by the filter screen; "" means
	 * no filter, and both the refresh button and the initial values use that.
	 */
	private String city = "";

	private String sex = "";

	private String age = "";

	private String industry_id = "";

	/**
	 * Guards httpXfans on the add-fans button; the request only starts while this is true.
	 */
	private boolean tag = true;

	/**
	 * Customer-service QQ number filled in by httpQQ; the right button opens a chat only when it
	 * is non-empty.
	 */
	private String qq="";

	/**
	 * WeChat API handle created and registered in regToWx during onCreate.
	 */
	private IWXAPI api;

	/**
	 * Used for bulk writing and deleting of address-book contacts (CopyAllToPhone,
	 * DeleteAllFromPhone).
	 */
	ContactService servise;

	/**
	 * Set to "succ" by the refresh button; the next successful user-info reply shows "刷新成功！" once
	 * and clears it, so refreshes from onResume stay silent.
	 */
	private String refush = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, because injection looks the annotated
		// ids up in it; imageCycleView is used right after this.
		setContentView_V(R.layout.activity_home);
		ViewUtils.inject(this);
		servise = new ContactService(this, getContentResolver());
		regToWx();
		setTitle_V("聚粉宝");
		setLeftShow(1, R.drawable.img01);
		setRightShow(0, R.string.QQ);
		toast = new ToastUtils(this);
		// 根据图片的尺寸计算比例
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		// The banner is one third of the screen width; a 1080 px wide screen gives 360 px, and
		// integer division drops any remainder (1000 px gives 333).
		int height = width * 1 / 3;
		ViewGroup.LayoutParams lp1 = imageCycleView.getLayoutParams();
		lp1.height = height;
		imageCycleView.setLayoutParams(lp1);

		// Starts empty so fansList is never null before the first download.
		fansList = new ArrayList<ContactInfo>();
		// 版本更新
		new UpdateManagerUtils(this).checkUpdate();
		// 主页面滚顶图
		httpHomeLogo();

	}

	// 向微信注册
	private void regToWx() {
		// 通过WXAPIFactory工厂，获得IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	protected void onResume() {
		// Read again on every resume, so a login done in LoginActivity takes effect here when the
		// user comes back; with no user, the profile views keep whatever they showed before.
		user_id = PreferenceUtils.getPrefString(this, "user_id", "");
		if (!user_id.equals("")) {
			httpGetUserInfo();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 筛选
		if (requestCode == 1 && data != null) {
			// Request code 1 matches the startActivityForResult call on the filter button;
			// resultCode is not checked, so any returned Intent overwrites all four filters,
			// including with null for missing extras.
			city = data.getStringExtra("city");
			sex = data.getStringExtra("sex");
			age = data.getStringExtra("age");
			industry_id = data.getStringExtra("industry_id");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One handler for every clickable view, chosen by view id; most branches show the shared login
	 * dialog when user_id is empty and otherwise start the matching request or activity.
	 */
	@OnClick({ R.id.left, R.id.right, R.id.tv_username, R.id.center_img, R.id.tv_add_friends, R.id.tv_shaixuan,
			R.id.tv_invite, R.id.ll_addfans, R.id.tv_shuoming, R.id.tv_share, R.id.tv_Vip, R.id.ll_sign,
			R.id.ll_news, R.id.ll_tuijian_ruanjian, R.id.ll_help_center,R.id.ll_clear_data })
	private void onclick(View v) {
		switch (v.getId()) {
		// 左上角刷新功能
		case R.id.left:
			
			
			// Clearing the filters means the next fan import requests an unfiltered list.
			refush = "succ";
			// 每次刷新都清空筛选内容
			city = "";
			sex = "";
			age = "";
			industry_id = "";
			// Reloads user_id from preferences instead of trusting the field, then refreshes the
			// profile; refush makes that reply show a success toast.
			user_id = PreferenceUtils.getPrefString(this, "user_id", "");
			if (!user_id.equals("")) {
				httpGetUserInfo();
			}
			break;

		case R.id.right:
			// Starts the request for the service QQ number; the check below reads the qq field as
			// it stands when this line returns.
			httpQQ();
			if(!qq.equals("")){
			String text = "您好！";
			QQAuth mqqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
			WPA mWPA = new WPA(this, mqqAuth.getQQToken());
			// startWPAConversation returns 0 on success; any other return value is appended to the
			// error toast so it can be reported.
			int ret = mWPA.startWPAConversation(this, qq, text);
			if (ret != 0) {
				Toast.makeText(getApplicationContext(), "抱歉，联系客服出现了错误~" + ret, Toast.LENGTH_LONG).show();
			}}

			break;
			
			//清除数据
		case R.id.ll_clear_data:
			// The Object... argument is ignored; only the id of the pressed button (confirm or
			// cancel) decides the outcome.
			dlg_delete = DialogUtil.showInfoDialog1(this, "温馨提示！", "亲，您是否确认清理数据？", "清除", "取消", new BackCall() {
				@Override
				public void deal(int which, Object... obj) {
					switch (which) {
					case R.id.confirm:
						// Removes contacts from the phone through ContactService before the dialog
						// closes.
						servise.DeleteAllFromPhone();
						dlg_delete.dismiss();
						break;
					case R.id.cancel:
						dlg_delete.dismiss();
						break;
			
					}
					super.deal(which, obj);
				}
			});
			dlg_delete.show();
			
			break;
		// 个人中心(中间的图片)
		case R.id.center_img:
			// Same routing as the username tap below: logged-in users go to the personal center,
			// others to login with tag "2", while the dialog prompts elsewhere pass tag "1".
			if(!TextUtils.isEmpty(user_id)){
				it.setClass(this, CenterActivity.class);
				startActivity(it);
			}else{
				it.setClass(this, LoginActivity.class);
				it.putExtra("tag", "2");
				startActivity(it);
			}
			
			break;
		// 个人中心(名字)
		case R.id.tv_username:
			if (TextUtils.isEmpty(user_id)) {
				it.setClass(this, LoginActivity.class);
				it.putExtra("tag", "2");
				startActivity(it);
			} else {
				it.setClass(this, CenterActivity.class);
				startActivity(it);
			}
			break;
		// 加入我的粉丝
		case R.id.ll_addfans:
			if (user_id.equals("")) {
				dlg = DialogUtil.showInfoDialog1(this, "", "您还没有登录!", "去登陆", "取消", new BackCall() {
					@Override
					public void deal(int which, Object... obj) {
						switch (which) {
						// 去登录
						case R.id.confirm:
							Intent it = new Intent(HomeActivity.this, LoginActivity.class);
							it.putExtra("tag", "1");
							startActivity(it);
							break;
						case R.id.cancel:
							dlg.dismiss();
							break;
						}
						super.deal(which, obj);
					}
				});
				dlg.show();
			} else {
				// The logged-in path checks quota with httpXfans first; only its success leads to
				// httpFans, the address-book write and httpUserFans.
				if (tag) {
					httpXfans();
				}

			}
			break;
		// 签到
		case R.id.ll_sign:
			if (user_id.equals("")) {
				dlg = DialogUtil.showInfoDialog1(this, "", "您还没有登录!", "去登陆", "取消", new BackCall() {
					@Override
					public void deal(int which, Object... obj) {
						switch (which) {
						// 去登录
						case R.id.confirm:
							Intent it = new Intent(HomeActivity.this, LoginActivity.class);
							it.putExtra("tag", "1");
							startActivity(it);
							break;
						case R.id.cancel:
							dlg.dismiss();
							break;
						}
						super.deal(which, obj);
					}
				});
				dlg.show();
			} else {
				httpSignIn();
			}
			break;
		// 进入筛选页面
		case R.id.tv_shaixuan:
			if (user_id.equals("")) {
				dlg = DialogUtil.showInfoDialog1(this, "", "下载软件需要先登录!", "去登陆", "取消", new BackCall() {
					@Override
					public void deal(int which, Object... obj) {
						switch (which) {
						// 去登录
						case R.id.confirm:
							Intent it = new Intent(HomeActivity.this, LoginActivity.class);
							it.putExtra("tag", "1");
							startActivity(it);
							break;
						case R.id.cancel:
							dlg.dismiss();
							break;
						}
						super.deal(which, obj);
					}
				});
				dlg.show();
			} else {
				// Relies on UserInfoModel.getUser() having been filled by an earlier
				// httpGetUserInfo reply, which onResume starts for logged-in users; the type is
				// passed on to the filter screen.
				String type = UserInfoModel.getUser().getType();
				it.setClass(this, ShaiXuanActivity.class);
				it.putExtra("type", type);
				// Opened for a result so onActivityResult can collect the chosen filters under
				// request code 1.
				startActivityForResult(it, 1);
			}

			break;
		// 使用说明 进入使用说明页面
		case R.id.tv_shuoming:
			it.setClass(this, UseExplainActivity.class);
			startActivity(it);
			break;
		// 加入小白加粉
		case R.id.tv_add_friends:

			if (user_id.equals("")) {
				dlg = DialogUtil.showInfoDialog1(this, "", "您还没有登录!", "去登陆", "取消", new BackCall() {
					@Override
					public void deal(int which, Object... obj) {
						switch (which) {
						// 去登录
						case R.id.confirm:
							Intent it = new Intent(HomeActivity.this, LoginActivity.class);
							it.putExtra("tag", "1");
							startActivity(it);
							break;
						case R.id.cancel:
							dlg.dismiss();
							break;
						}
						super.deal(which, obj);
					}
				});
				dlg.show();
			} else {
				// Type "0" is the plain member level shown as "普通会员" in httpGetUserInfo; those
				// users are offered a VIP purchase instead of the add-friends screen, and types
				// "1" and "2" go straight through.
				if (UserInfoModel.getUser().getType().equals("0")) {
					// 转换vip
					dlg_vip = DialogUtil.showInfoDialog1(this, "", "小白加粉只支持VIP使用,您还不是VIP!开通即可使用!", "去开通", "取消",
							new BackCall() {
								@Override
								public void deal(int which, Object... obj) {
									switch (which) {
									// 去开通
									case R.id.confirm:
										dlg_vip.dismiss();
										// Closes the prompt first, then requests the order data;
										// the purchase dialog opens from that request's success
										// callback.
										httpBuyVip();
										break;
									case R.id.cancel:
										dlg_vip.dismiss();
										break;
									}
									super.deal(which, obj);
								}
							});
					dlg_vip.show();

				} else {
					it.setClass(this, NewsAddFirendsActivity.class);
					startActivity(it);
				}

			}
			break;
		// 转发分享
		case R.id.tv_share:
			if (user_id.equals("")) {
				dlg = DialogUtil.showInfoDialog1(this, "", "分享返利需要先登录哦!", "去登陆", "取消", new BackCall() {
					@Override
					public void deal(int which, Object... obj) {
						switch (which) {
						// 去登录
						case R.id.confirm:
							Intent it = new Intent(HomeActivity.this, LoginActivity.class);
							it.putExtra("tag", "1");
							startActivity(it);
							break;
						case R.id.cancel:
							dlg.dismiss();
							break;
						}
						super.deal(which, obj);
					}
				});
				dlg.show();

			} else {
				// The share dialog opens only after the server returns link, image, title and
				// text, inside httpShareUrl's callback.
				httpShareUrl();
			}
			break;
		// 邀请好友
		case R.id.tv_invite:
			if (user_id.equals("")) {
				dlg = DialogUtil.showInfoDialog1(this, "", "邀请好友需要先登录哦!", "去登陆", "取消", new BackCall() {
					@Override
					public void deal(int which, Object... obj) {
						switch (which) {
						// 去登录
						case R.id.confirm:
							Intent it = new Intent(HomeActivity.this, LoginActivity.class);
							it.putExtra("tag", "1");
							startActivity(it);
							break;
						case R.id.cancel:
							dlg.dismiss();
							break;
						}
						super.deal(which, obj);
					}
				});
				dlg.show();

			} else {
				// 跳转我的微商
				Intent it = new Intent(this,UserToWeishangActivity.class);
				// This local Intent shadows the shared field it, so no extras carry over to this
				// launch.
				startActivity(it);
			}
			break;
		// 升级为Vip
		case R.id.tv_Vip:
			if (user_id.equals("")) {
				dlg = DialogUtil.showInfoDialog1(this, "", "下载软件需要先登录!", "去登陆", "取消", new BackCall() {
					@Override
					public void deal(int which, Object... obj) {
						switch (which) {
						// 去登录
						case R.id.confirm:
							Intent it = new Intent(HomeActivity.this, LoginActivity.class);
							it.putExtra("tag", "1");
							startActivity(it);
							dlg.dismiss();
							break;
						case R.id.cancel:
							dlg.dismiss();
							break;
						}
						super.deal(which, obj);
					}
				});
				dlg.show();

			} else {
				httpBuyVip();
			}
			break;
		// 新闻
		case R.id.ll_news:
			Intent it2 = new Intent(this, NewsActivity.class);
			startActivity(it2);
			break;
		// 推荐软件
		case R.id.ll_tuijian_ruanjian:
			if (user_id.equals("")) {
				dlg = DialogUtil.showInfoDialog1(this, "", "下载软件需要先登录!", "去登陆", "取消", new BackCall() {
					@Override
					public void deal(int which, Object... obj) {
						switch (which) {
						// 去登录
						case R.id.confirm:
							Intent it = new Intent(HomeActivity.this, LoginActivity.class);
							it.putExtra("tag", "1");
							startActivity(it);
							dlg.dismiss();
							break;
						case R.id.cancel:
							dlg.dismiss();
							break;
						}
						super.deal(which, obj);
					}
				});
				dlg.show();

			} else {
				// The VIP type is forwarded as the "type" extra, so the next screen can tell
				// members apart without another request.
				String type = UserInfoModel.getUser().getType();
				// 把Vip状态传递给下个页面
				Intent it = new Intent(this, CateGoryActivity.class);
				it.putExtra("type", type);
				startActivity(it);
			}

			break;

		// 帮助中心
		case R.id.ll_help_center:
			Intent it = new Intent(this, HelpCenterActivity.class);
			startActivity(it);

			break;
		}

	}

	/*
	 * 分享弹框
	 */
	private void ShareDlg(final String img_url, final String title, final String context, final String link_url) {

		// Each option in the share dialog arrives as a view id; the final parameters are captured
		// so the callback can use them when a platform is picked.
		dlg_share = DialogUtil.ShowShareDialog(this, new BackCall() {
			@Override
			public void deal(int which, Object... obj) {
				super.deal(which, obj);
				// Built for every pick, including the copy option, which does not use it.
				UMImage img = new UMImage(HomeActivity.this, img_url);// 网络图片

				switch (which) {
				case R.id.ll_wx_friends:
					new ShareAction(HomeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
							.setCallback(umShareListener).withTitle(title).withText(context).withTargetUrl(link_url)
							.withMedia(img).share();
					break;
				case R.id.ll_wx_friend:

					new ShareAction(HomeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
							.withTitle(title).withText(context).withTargetUrl(link_url).withMedia(img).share();
					break;
				case R.id.ll_sina_wb:
					// The Sina Weibo share leaves out the image, unlike the WeChat and QQ options.
					new ShareAction(HomeActivity.this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
							.withTitle(title).withText(context).withTargetUrl(link_url).share();

					break;

				case R.id.ll_qq_friend:
					new ShareAction(HomeActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
							.withTitle(title).withText(context).withTargetUrl(link_url).withMedia(img).share();
					break;
				case R.id.ll_qq_friends:
					new ShareAction(HomeActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
							.withTitle(title).withText(context).withTargetUrl(link_url).withMedia(img).share();
					break;
				case R.id.ll_copy:
					// Puts only the link URL on the clipboard and then tells the user to paste it
					// into a browser.
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(link_url);
					DialogUtil.showInfoDialog(HomeActivity.this, "温馨提示", "该链接已复制再粘贴版上，请在浏览器中打开！").show();

					break;
				}

			}
		});
		dlg_share.show();
		// 补充对话框的底部,使弹出的对话框全屏
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Stretches the dialog window to the full screen width in pixels (e.g. 1080) and pins it
		// to the bottom, overriding the size the dialog had when shown.
		int width = metric.widthPixels;
		WindowManager.LayoutParams params = dlg_share.getWindow().getAttributes();
		params.width = width;
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		dlg_share.getWindow().setAttributes(params);

	}

	/*
	 * 购买vip
	 */
	@SuppressLint("InflateParams")
	private void BuyVIP(final VipModel vip) {
		// The dialog is given the current member type from UserInfoModel along with the order data
		// from httpBuyVip.
		dlg_buy_vip = DialogUtil.ShowBuyVipDialog(this, vip, UserInfoModel.getUser().getType(), new BackCall() {
			@Override
			public void deal(int which, Object... obj) {
				switch (which) {
				// 跳转查看vip价格
				case R.id.vip_explain:
					Intent it = new Intent(HomeActivity.this, VIPExplainActivity.class);
					startActivity(it);
					dlg_buy_vip.dismiss();
					break;

				case R.id.tv_vip_pay:
					// obj[1] is the price string supplied by the dialog; Double.parseDouble and
					// Utils.format turn it into the amount passed to the payment call, so it must
					// be numeric.
					String price = (String) obj[1];

					// The Alipay URL is stored in a static Constant field; payment starts only if
					// the server returned one, otherwise this tap does nothing.
					Constant.REC_URL_PAL = vip.getAlipay_url(); // 支付宝支付地址
					if (Constant.REC_URL_PAL != null) {
						// The payment result comes back later as a Message to mHandler1, which
						// closes dlg_buy_vip on success.
						Pay.Pay_Pay(HomeActivity.this, "聚粉宝购买Vip", vip.getOrder_no(),
								Utils.format(Double.parseDouble(price)), mHandler1);

					}

					break;

				}
				super.deal(which, obj);
			}
		});
		dlg_buy_vip.show();

	}

	/*
	 * 获取QQ信息
	 */
	private void httpQQ() {

		// This request sends no parameters and no sign, unlike the other endpoints here.
		HttpUtilsSingle.doGet(this, true, "http://www.api.example:8001/api/User/GetCusqq?", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonStr = response.result.toString();
				try {
					JSONObject json = new JSONObject(jsonStr);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");
					// Only ErrCode 0 and 1 are handled; any other code leaves qq unchanged and
					// shows nothing.
					switch (Integer.parseInt(Errcode)) {
					case 0:
						JSONObject obj = new JSONObject(Response);
						qq = obj.getString("QQ");
						break;
					case 1:
						qq = "";
						toast.toast(Errmsg);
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

	/*
	 * 获取购买VIP的加密信息
	 */
	private void httpBuyVip() {
		// The signed list and the query parameters carry the same "id" pair; keep both in step
		// when changing what is sent, because the sign is computed only from the list.
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", user_id));
		String sign = GetSign.genPackageSign(list);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", user_id);
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(this, true, "http://www.api.example:8001/api/User/GetBuyVip?", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonStr = response.result.toString();
				try {
					JSONObject json = new JSONObject(jsonStr);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");

					Gson gson = new Gson();
					VipModel vip = new VipModel();

					// On ErrCode 0, the Response string is parsed by Gson into a VipModel and the
					// purchase dialog opens; the VipModel built above is replaced without being
					// used.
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

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/*
	 * 获取分享加密信息
	 */
	private void httpShareUrl() {
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("id", user_id));
		String sign = GetSign.genPackageSign(list);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", user_id);
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(this, true, "http://www.api.example:8001/api/User/GetFenxiang?", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonStr = response.result.toString();
				try {
					JSONObject json = new JSONObject(jsonStr);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");

					// Response is itself JSON text, so it is parsed a second time; a missing
					// link_url, img_url, title or content throws JSONException and the share
					// dialog never opens.
					switch (Integer.parseInt(Errcode)) {
					case 0:
						JSONObject obj = new JSONObject(Response);
						String link_url = obj.getString("link_url");
						String img_url = obj.getString("img_url");
						String title = obj.getString("title");
						String content = obj.getString("content");
						ShareDlg(img_url, title, content, link_url);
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

			}
		});

	}

	/**
	 * Receives the payment results started in BuyVIP: what 1 carries the raw payment result string
	 * and what 2 a check result that is only shown in a toast.
	 */
	final Handler mHandler1 = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				// Result splits the raw payment string into fields; only resultStatus is used
				// here.
				Result resultObj = new Result((String) msg.obj);

				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus
				// 为“9000”则代表支付成功，具体状态码代表含义可参考阿里支付成功返回状态
				if (TextUtils.equals(resultStatus, "9000")) {
					toast.toast("支付成功");

					dlg_buy_vip.dismiss();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						toast.toast("支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						toast.toast("支付取消");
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

	// 获取用户信息
	private void httpGetUserInfo() {
		// Signs the same single user_id pair that is sent as the query parameter.
		List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
		list.add(new NameValuePairSign("user_id", user_id));
		String sign = GetSign.genPackageSign(list);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.USER_INFO, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonString = response.result.toString();
				try {
					JSONObject json = new JSONObject(jsonString);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");

					Gson gson = new Gson();
					// Integer.valueOf is used here, where most handlers use parseInt; both need
					// ErrCode to be a decimal number.
					switch (Integer.valueOf(Errcode)) {
					case 0:
						// 刷新标识
						if (refush.equals("succ")) {
							// Set only by the refresh button, so this toast appears after a manual
							// refresh and not after the onResume refresh.
							toast.toast("刷新成功！");
							refush = "";
						}

						// Storing the parsed user through UserInfoModel.setUser is what later
						// getUser().getType() calls in onclick and BuyVIP read.
						UserInfoModel user_info = gson.fromJson(Response, UserInfoModel.class);
						UserInfoModel.setUser(user_info);
						ImageLoader loader = ImageLoader.getInstance();
						loader.displayImage(user_info.getHead_portrait(), center_img);
						String vip = "";
						// Maps member type to a label: "0" gives 普通会员, "1" gives VIP, "2" gives
						// 钻石VIP, and any other value leaves the label empty, so only the name
						// shows.
						if (user_info.getType().equals("0")) {
							vip = "普通会员";

						} else if (user_info.getType().equals("1")) {
							vip = "VIP";
						} else if (user_info.getType().equals("2")) {
							vip = "钻石VIP";
						}
						tv_username.setText(user_info.getUsername() + "\n" + vip);
						// getPlace() is the user's remaining add-contact quota as sent by the
						// server, shown inside the fixed help text.
						tv_user_fans.setText("您还有" + user_info.getPlace() + "个加人脉名额\n" + "每邀请一个好友,增加50个名额\n现金推荐奖励请查看使用说明");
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
				toast.toast("获取数据失败,请检查网络");
			}
		});
	}

	// 导入粉丝
	private void httpUserFans() {
		// Last step of the fan import: reports 50 fans to the server, and the "fans" value appears
		// both in the signed pairs and in the query.
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("user_id", user_id));
		pair.add(new NameValuePairSign("fans", "50"));
		String sign = GetSign.genPackageSign(pair);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("fans", "50");
		params.addQueryStringParameter("sign", sign);
		HttpUtilsSingle.doGet(this, true, Constant.GetCutUserFANS, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				toast.toast("亲,网络连接失败,请检查网络哦!");

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonStr = response.result.toString();
				try {
					JSONObject json = new JSONObject(jsonStr);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");
					switch (Integer.parseInt(Errcode)) {
					case 0:
						JSONObject obj = new JSONObject(Response);
						// The remaining count "syfans" is read but not shown; the count on screen
						// is refreshed by the httpGetUserInfo call below instead.
						String place = obj.getString("syfans");
						toast.toast("成功导入粉丝请打开社交软件加粉!");
						httpGetUserInfo();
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

	// 获取粉丝信息
	private void httpFans(String city, String sex, String age, String industry_id) {
		// Takes the filters as arguments, and all five pairs, blanks included, are signed and sent
		// in the same order.
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("id", user_id));
		pair.add(new NameValuePairSign("City", city));
		pair.add(new NameValuePairSign("Sex", sex));
		pair.add(new NameValuePairSign("Age", age));
		pair.add(new NameValuePairSign("Industry_id", industry_id));
		String sign = GetSign.genPackageSign(pair);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", user_id);
		params.addQueryStringParameter("City", city);
		params.addQueryStringParameter("Sex", sex);
		params.addQueryStringParameter("Age", age);
		params.addQueryStringParameter("Industry_id", industry_id);
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(this, true, Constant.GetFANS, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonStr = response.result.toString();

				try {
					JSONObject json = new JSONObject(jsonStr);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");

					Gson gson = new Gson();
					
					// The add-fans button is enabled again as soon as any JSON reply arrives, and
					// in onFailure too, so the lock set in httpXfans lasts for one download.
					ll_addfans.setEnabled(true);
					ll_addfans.setFocusable(true);
					ll_addfans.setFocusableInTouchMode(true);
					
					switch (Integer.parseInt(Errcode)) {
					case 0:
						// The Response string must be a JSON array of ContactInfo objects; Gson
						// replaces fansList with a new list.
						fansList = gson.fromJson(Response, new TypeToken<ArrayList<ContactInfo>>() {
						}.getType());

						Log.e("tag", fansList.size() + "----------");
						// Only when every contact is written to the phone does the server hear
						// about the import through httpUserFans; otherwise the user is asked to
						// check contacts permission.
						if (servise.CopyAllToPhone(fansList)) {
							httpUserFans();
							
						} else {
							toast.toast("导入失败,请检查手机通讯录权限！");
						}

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
				ll_addfans.setEnabled(true);
				ll_addfans.setFocusable(true);
				ll_addfans.setFocusableInTouchMode(true);
			}
		});
	}

	/**
	 * Quota check that starts the import chain: ErrCode 0 locks the add-fans button and downloads
	 * fans; ErrCode 1 shows the server message.
	 */
	public void httpXfans() {
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		// The id comes from ExitApplication.getUser_id(), not from the user_id field the other
		// requests use.
		pair.add(new NameValuePairSign("id", ExitApplication.getUser_id()));
		String sign = GetSign.genPackageSign(pair);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ExitApplication.getUser_id());
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(this, true, Constant.GetXFANS, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				toast.toast("亲,网络连接失败,请检查网络哦!");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonStr = response.result.toString();
				try {
					JSONObject json = new JSONObject(jsonStr);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");
					switch (Integer.parseInt(Errcode)) {
					case 0:
						// Disabling the button stops a second import from starting while httpFans
						// is still running.
						ll_addfans.setEnabled(false);
						ll_addfans.setFocusable(false);
						ll_addfans.setFocusableInTouchMode(false);

						// Passes the current filter fields, which are either from the last filter
						// result or blanks after a refresh.
						httpFans(city, sex, age, industry_id);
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

	// 签到
	private void httpSignIn() {
		// Sign-in posts only user_id; the reply's Response becomes a SignInModel shown in a dialog
		// titled "签到成功".
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("user_id", user_id));
		String sign = GetSign.genPackageSign(pair);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("sign", sign);

		// onFailure is empty, so a network failure shows no message for sign-in.
		HttpUtilsSingle.doGet(this, true, Constant.GetSignIn, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonStr = response.result.toString();
				try {
					JSONObject json = new JSONObject(jsonStr);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");

					Gson gson = new Gson();
					SignInModel sign = new SignInModel();
					switch (Integer.valueOf(Errcode)) {
					case 0:

						// Gson replaces the empty SignInModel made above, which is only a starting
						// value.
						sign = gson.fromJson(Response, SignInModel.class);

						DialogUtil.ShowSignDialog(HomeActivity.this, sign, "签到成功").show();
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
	 * Same request shape as httpSignIn but sent to Constant.GetSignRecord, and the dialog title is
	 * supplied by the caller.
	 */
	private void httpSignRecord(final String title) {
		List<NameValuePairSign> pair = new ArrayList<NameValuePairSign>();
		pair.add(new NameValuePairSign("user_id", user_id));
		String sign = GetSign.genPackageSign(pair);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("sign", sign);

		HttpUtilsSingle.doGet(this, true, Constant.GetSignRecord, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonStr = response.result.toString();
				try {
					JSONObject json = new JSONObject(jsonStr);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");

					Gson gson = new Gson();
					SignInModel sign = new SignInModel();
					switch (Integer.valueOf(Errcode)) {
					case 0:

						sign = gson.fromJson(Response, SignInModel.class);

						// The title passed in goes straight to the dialog, so the same dialog can
						// show either a record or a sign-in result.
						DialogUtil.ShowSignDialog(HomeActivity.this, sign, title).show();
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

	// 主页面获取首页滚动图
	private void httpHomeLogo() {

		// Called once from onCreate; no login or sign is needed, and a failure leaves the carousel
		// empty without a message.
		HttpUtilsSingle.doGet(this, true, Constant.GetHomeImg, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String jsonStr = response.result.toString();
				try {
					JSONObject json = new JSONObject(jsonStr);
					String Errcode = json.getString("ErrCode");
					String Errmsg = json.getString("ErrMsg");
					String Response = json.getString("Response");

					Gson gson = new Gson();
					List<Img> list = new ArrayList<Img>();
					switch (Integer.valueOf(Errcode)) {
					case 0:
						// Response must be a JSON array of Img objects; an empty array still
						// reaches setAdvertisement.
						list = gson.fromJson(Response, new TypeToken<ArrayList<Img>>() {
						}.getType());
						// 设置轮播图片
						setAdvertisement(list);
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

			}
		});

	}

	// 设置轮播图片
	private void setAdvertisement(List<Img> list) {
		// The "home" argument is passed with the images and the listener; image loading goes
		// through mAdCycleViewListener.
		imageCycleView.setImageResources(list, mAdCycleViewListener, "home");

	}

	/**
	 * Clicking a banner does nothing; the listener only loads each banner URL into its view with
	 * the shared ImageLoader.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};

	/**
	 * Shared by every platform in ShareDlg; each toast starts with the SHARE_MEDIA value's text,
	 * so the user sees which platform the result is for.
	 */
	UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(HomeActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(HomeActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(HomeActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

}
