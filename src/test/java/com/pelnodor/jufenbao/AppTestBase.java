package com.pelnodor.jufenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import apiserver.ApiServer;

import com.alipay.sdk.app.PayTask;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.model.UserInfoModel;
import com.pelnodor.jufenbao.module.home.activity.HomeActivity;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.views.ILoadingLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The host's part for every test: the API stand-in on loopback and helpers that act as the user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new ApiServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		UserInfoModel.setUser(null);
		setPaid(false);
	}

	@After
	public void stopServer() {
		settle();
		server.stop();
	}

	/** The one switch of the payment stand-in, kept among the tests. */
	protected static void setPaid(boolean paid) throws Exception {
		Field f = PayTask.class.getDeclaredField("paid");
		f.setAccessible(true);
		f.set(null, paid);
	}

	/** Runs the main looper until the condition holds, as requests answer on other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			sleep(10);
		}
		throw new AssertionError("condition not reached");
	}

	/** Lets pending requests answer when nothing is to be seen. */
	protected static void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a dialog of the screen's own, not the loading dialog that a request shows. */
	protected static Dialog waitForDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof com.pelnodor.jufenbao.utils.loadingDialog));
		return ShadowDialog.getLatestDialog();
	}

	protected static PopupWindow waitForPopup() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
		return app.getLatestPopupWindow();
	}

	/** Scrolls the open picker's columns to the given positions, as a finger does, and confirms. */
	protected static void pick(int first, int second) throws Exception {
		View picker = waitForPopup().getContentView();
		java.lang.reflect.Method scroll = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal",
				int.class, boolean.class);
		scroll.setAccessible(true);
		scroll.invoke(picker.findViewById(R.id.options1), first, true);
		scroll.invoke(picker.findViewById(R.id.options2), second, true);
		picker.findViewById(R.id.btnSubmit).performClick();
	}

	/** Takes the network away, so that requests fail to connect, or gives it back. */
	protected void network(boolean up) {
		System.setProperty("http.proxyPort", up ? String.valueOf(server.port()) : "1");
	}

	/** The user opens another screen over this one and comes back to it. */
	protected static void comeBack(Activity screen) {
		android.app.Instrumentation host = new android.app.Instrumentation();
		host.callActivityOnPause(screen);
		host.callActivityOnResume(screen);
	}

	/** Whether the list's pull indicator still shows that it is loading. */
	protected static boolean refreshing(com.pelnodor.jufenbao.views.PullToRefreshScrollView view) {
		for (int i : new int[] { 0, 2 }) {
			if (((ILoadingLayout) view.getChildAt(i)).getState() == ILoadingLayout.State.REFRESHING) {
				return true;
			}
		}
		return false;
	}

	/** Hands the screen a picked picture: a PNG file under the given name, in a result with other extras. */
	protected static void answerWithPicture(Activity screen, String name) throws Exception {
		File file = new File(screen.getCacheDir(), name);
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"png", file);
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		Intent data = new Intent().setData(Uri.fromFile(file)).putExtra("crop", "true");
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen that the given one asked for, with its intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	protected static void click(Object screen, int id) {
		view(screen, id).performClick();
	}

	protected static void type(Object screen, int id, String text) {
		((TextView) view(screen, id)).setText(text);
	}

	protected static String text(Object screen, int id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	private static View view(Object screen, int id) {
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
		assertTrue("no view " + id, v != null);
		return v;
	}

	/** Hands the screen a camera picture as the result of its last request. */
	protected static void answerWithPhoto(Activity screen) {
		answerWithPhoto(screen, 40, 40);
	}

	protected static void answerWithPhoto(Activity screen, int width, int height) {
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
	}

	/** Calls the API as the app does, signing the pairs in order; answers the envelope. */
	protected static JSONObject api(String name, String... pairs) throws Exception {
		List<NameValuePairSign> signed = new ArrayList<>();
		StringBuilder url = new StringBuilder("http://www.api.example:8001/api/User/" + name + "?");
		for (int i = 0; i < pairs.length; i += 2) {
			signed.add(new NameValuePairSign(pairs[i], pairs[i + 1]));
			url.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
		}
		url.append("sign=").append(GetSign.genPackageSign(signed));
		return call(url.toString(), null);
	}

	/** Calls the API as the app sends passwords: the pairs and their sign in a POST body. */
	protected static JSONObject apiBody(String name, String... pairs) throws Exception {
		List<NameValuePairSign> signed = new ArrayList<>();
		JSONObject body = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			signed.add(new NameValuePairSign(pairs[i], pairs[i + 1]));
			body.put(pairs[i], pairs[i + 1]);
		}
		return post("http://www.api.example:8001/api/User/" + name, body.put("sign", GetSign.genPackageSign(signed)));
	}

	protected static JSONObject post(String url, JSONObject body) throws Exception {
		return call(url, body);
	}

	private static JSONObject call(String url, JSONObject body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			in.transferTo(bytes);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Opens an account through the API. */
	protected static void registered(String mobile, String password) throws Exception {
		api("GetRegistCode", "mobile", mobile);
		post("http://www.api.example:8001/api/User/Regist",
				new JSONObject().put("mobile", mobile).put("password", password).put("user_name", "用户" + mobile)
						.put("sex", "男").put("age", "80后").put("city", "广东,广州").put("industry_id", "1"));
	}

	/** Opens an account, signs in as the app does, and answers the user id. */
	protected static String signedIn(String mobile, String password) throws Exception {
		registered(mobile, password);
		String id = new JSONObject(apiBody("Login", "mobile", mobile, "password", password).getString("Response"))
				.getString("user_id");
		ExitApplication.setUser_id(id);
		return id;
	}

	/** The home screen once it has loaded the signed-in user at the given level. */
	protected static HomeActivity home(String level) {
		HomeActivity home = start(HomeActivity.class);
		waitFor(() -> UserInfoModel.getUser() != null && UserInfoModel.getUser().getType().equals(level));
		return home;
	}

	/** Buys a VIP level through the home screen's buy dialog, with the payment stand-in paid. */
	protected static void buyVip(String id, boolean diamond) throws Exception {
		setPaid(true);
		HomeActivity home = home("0");
		click(home, R.id.tv_Vip);
		Dialog buy = waitForDialog();
		((android.widget.RadioButton) buy.findViewById(diamond ? R.id.rb_zs_vip : R.id.rb_vip)).setChecked(true);
		click(buy, R.id.tv_vip_pay);
		waitForToast("支付成功");
		assertEquals(diamond ? "2" : "1", level(id));
	}

	/** Posts a demand on the board through the API, as another phone would. */
	protected static void newPost(String id, String content) throws Exception {
		List<NameValuePairSign> signed = new ArrayList<>();
		signed.add(new NameValuePairSign("user_id", id));
		post("http://www.api.example:8001/api/User/PostNewdemand?user_id=" + id + "&sign=" + GetSign.genPackageSign(signed),
				new JSONObject().put("demand_id", "1").put("content", content));
	}

	/** Drags a finger down from the top, or up at the bottom, far enough to refresh, and lets go. */
	protected static void pull(com.pelnodor.jufenbao.views.PullToRefreshScrollView view, boolean down) {
		android.widget.ScrollView scroll = view.getRefreshableView();
		scroll.scrollTo(0, down ? 0 : Math.max(0, scroll.getChildAt(0).getHeight() - scroll.getHeight()));
		long t = android.os.SystemClock.uptimeMillis();
		float[] ys = { 300, down ? 450 : 150, down ? 800 : -200, down ? 800 : -200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
		}
	}

	protected static String level(String id) throws Exception {
		return profile(id).getString("type");
	}

	protected static JSONObject profile(String id) throws Exception {
		return new JSONObject(api("GetUserInfo", "user_id", id).getString("Response"));
	}
}
