/*
 * Robolectric tests that drive the account screens end to end against the server object from
 * AppTestBase. They cover login, registration with an SMS code and profile, resetting a forgotten
 * password, the user centre, profile editing and changing the password. Each test works through
 * the UI and checks toasts, dialogs and started screens, then confirms results by asking the
 * server directly. Every test uses its own mobile numbers, so no two tests share an account.
 */
package com.pelnodor.jufenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.activity.CenterActivity;
import com.pelnodor.jufenbao.module.center.activity.ChangePasswordActivity;
import com.pelnodor.jufenbao.module.center.activity.UserAssetsActivity;
import com.pelnodor.jufenbao.module.center.activity.UserAssetsDetailActivity;
import com.pelnodor.jufenbao.module.center.activity.UserCodeInstructionsActivity;
import com.pelnodor.jufenbao.module.center.activity.UserInfoActivity;
import com.pelnodor.jufenbao.module.center.activity.UserToWeishangActivity;
import com.pelnodor.jufenbao.module.home.activity.HomeActivity;
import com.pelnodor.jufenbao.module.login.activity.ForgetPwdActivity;
import com.pelnodor.jufenbao.module.login.activity.InfoActivity;
import com.pelnodor.jufenbao.module.login.activity.LoginActivity;
import com.pelnodor.jufenbao.module.login.activity.RegistActivity;
import com.pelnodor.jufenbao.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	private static LoginActivity loginScreen() {
		// Every login screen in these tests is started with this tag extra.
		return start(LoginActivity.class, new Intent().putExtra("tag", "1"));
	}

	/**
	 * Fills both fields and presses login, so each call re-types over what an earlier attempt
	 * left.
	 */
	private static void logIn(LoginActivity login, String mobile, String password) {
		type(login, R.id.login_mobile, mobile);
		type(login, R.id.login_pwd, password);
		click(login, R.id.tv_login);
	}

	/** Ends the screen's 60-second resend countdown, so that its ticks don't reach the next test. */
	private static void stopCountdown(android.app.Activity screen) throws Exception {
		// getDeclaredField only looks at the screen's own class, so a timer declared in a
		// superclass would throw NoSuchFieldException.
		java.lang.reflect.Field timer = screen.getClass().getDeclaredField("timer");
		timer.setAccessible(true);
		((java.util.Timer) timer.get(screen)).cancel();
	}

	@Test
	public void loginRefusesBadInputAndWrongPasswordThenHomeShowsTheUser() throws Exception {
		registered("13600000001", "abc123");
		LoginActivity login = loginScreen();
		// Ten digits fail the format check; the toast is read at once, without waiting for any
		// response.
		logIn(login, "1360000000", "abc123");
		assertEquals("亲，手机格式有误！", ShadowToast.getTextOfLatestToast());
		logIn(login, "13600000001", "");
		assertEquals("亲，请输入密码！", ShadowToast.getTextOfLatestToast());
		// A wrong password passes the local checks, so the test waits for the server's refusal.
		logIn(login, "13600000001", "wrong");
		waitForToast("密码错误");
		logIn(login, "13600000001", "abc123");
		waitFor(login::isFinishing);
		// Scans every captured log line, so any message that holds the password in plain form
		// fails the test.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("abc123"));
		}
		// After success, the mobile and password are stored in preferences under these keys.
		assertEquals("abc123", PreferenceUtils.getPrefString(login, "password", ""));
		assertEquals("13600000001", PreferenceUtils.getPrefString(login, "mobile", ""));
		HomeActivity home = start(HomeActivity.class);
		// Home has to show the default name for the number, with the membership line below it.
		waitFor(() -> text(home, R.id.tv_username).equals("用户13600000001\n普通会员"));
	}

	@Test
	public void registrationTakesCodePasswordsAndProfileThenTheAccountLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.tv_regist);
		RegistActivity regist = follow(login, RegistActivity.class);
		type(regist, R.id.regist_mobile, "13600000002");
		click(regist, R.id.regist_getcode);
		// Waits until the server has a code for this number, then settles pending work before
		// typing it.
		waitFor(() -> server.codeSentTo("13600000002") != null);
		settle();
		type(regist, R.id.regist_code, server.codeSentTo("13600000002"));
		type(regist, R.id.regist_pwd, "abc123");
		type(regist, R.id.regist_pwd2, "abc123");
		click(regist, R.id.tv_next);
		InfoActivity info = follow(regist, InfoActivity.class);
		assertEquals("13600000002", text(info, R.id.tv_mobile));
		click(info, R.id.ll_avtr);
		// Avatar choice goes through the dialog's camera option, and the photo result is fed back
		// to the screen.
		click(waitForDialog(), R.id.tv_camera);
		answerWithPhoto(info);
		type(info, R.id.et_nickname, "小明");
		click(info, R.id.ll_sex);
		// Each pick chooses entries in the picker that the click opened; the chosen values are
		// checked in the profile string below.
		pick(1, 0);
		click(info, R.id.ll_year);
		pick(2, 0);
		click(info, R.id.ll_address);
		pick(1, 1);
		click(info, R.id.ll_hangye);
		pick(2, 0);
		click(info, R.id.tv_login);
		// Finishing the profile closes both the info screen and the registration screen behind it.
		waitFor(() -> info.isFinishing() && regist.isFinishing());

		// Logs in through the API to get the new user id, then reads the saved profile back from
		// the server.
		JSONObject user = profile(new JSONObject(apiBody("Login", "mobile", "13600000002", "password", "abc123")
				.getString("Response")).getString("user_id"));
		// Every chosen field must have reached the server, joined in the order name, sex, age
		// group, city and industry.
		assertEquals("小明 女 90后 广东,深圳 母婴", user.getString("username") + " " + user.getString("sex") + " "
				+ user.getString("age") + " " + user.getString("city") + " " + user.getString("industry"));
		assertTrue(user.getString("head_portrait").startsWith("http://"));
		logIn(login, "13600000002", "abc123");
		waitFor(login::isFinishing);
		// The registration screen's resend countdown is still running after it finishes, so it is
		// stopped here.
		stopCountdown(regist);
	}

	@Test
	public void registrationRefusesBadOrTakenMobileWrongCodeAndMismatchedPasswords() throws Exception {
		registered("13600000003", "abc123");
		RegistActivity regist = start(RegistActivity.class);
		// A number starting with 2 is refused with no waiting.
		type(regist, R.id.regist_mobile, "23600000004");
		click(regist, R.id.regist_getcode);
		assertEquals("手机格式有误请重新输入！", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_mobile, "13600000003");
		click(regist, R.id.regist_getcode);
		// An already registered number is refused only after a server response, hence the wait.
		waitForToast("该手机号已注册");
		stopCountdown(regist);

		// A fresh screen is used because the first one's countdown may block another code request.
		RegistActivity fresh = start(RegistActivity.class);
		type(fresh, R.id.regist_mobile, "13600000004");
		click(fresh, R.id.regist_getcode);
		waitFor(() -> server.codeSentTo("13600000004") != null);
		settle();
		// A wrong code is refused at once, before passwords are even filled in.
		type(fresh, R.id.regist_code, "x");
		click(fresh, R.id.tv_next);
		assertEquals("验证码有误，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(fresh, R.id.regist_code, server.codeSentTo("13600000004"));
		type(fresh, R.id.regist_pwd, "abc123");
		type(fresh, R.id.regist_pwd2, "abc124");
		click(fresh, R.id.tv_next);
		assertEquals("两次密码不一致，请重新设置！", ShadowToast.getTextOfLatestToast());
		// Mismatched passwords must open no next screen.
		assertNull(shadowOf(fresh).getNextStartedActivity());
		stopCountdown(fresh);
	}

	@Test
	public void forgottenPasswordResetsSoTheOldFailsAndTheNewWorks() throws Exception {
		registered("13600000005", "old111");
		ForgetPwdActivity forget = start(ForgetPwdActivity.class);
		type(forget, R.id.regist_mobile, "13600000005");
		click(forget, R.id.regist_getcode);
		waitFor(() -> server.codeSentTo("13600000005") != null);
		settle();
		// Only the code is wrong here, so the toast must name the code even though the passwords
		// match.
		type(forget, R.id.regist_code, "x");
		type(forget, R.id.regist_pwd, "new222");
		type(forget, R.id.regist_pwd2, "new222");
		click(forget, R.id.tv_next);
		assertEquals("验证码有误，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.regist_code, server.codeSentTo("13600000005"));
		click(forget, R.id.tv_next);
		// A successful reset shows a dialog, and confirming it closes the reset screen.
		Dialog done = waitForDialog();
		assertEquals("密码重置成功，请重新登录", text(done, R.id.tv_dialog_msg));
		click(done, R.id.confirm);
		assertTrue(forget.isFinishing());
		stopCountdown(forget);

		LoginActivity login = loginScreen();
		// The old password must now fail and the new one succeed.
		logIn(login, "13600000005", "old111");
		waitForToast("密码错误");
		logIn(login, "13600000005", "new222");
		waitFor(login::isFinishing);
	}

	@Test
	public void centreShowsTheUserOpensEachRowAndExits() throws Exception {
		signedIn("13600000006", "abc123");
		CenterActivity centre = start(CenterActivity.class);
		waitFor(() -> text(centre, R.id.user_name).equals("用户13600000006"));
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.user_info, R.id.change_password, R.id.user_assets, R.id.assets_detail, R.id.user_code,
				R.id.user_to_weishang };
		Class<?>[] screens = { UserInfoActivity.class, ChangePasswordActivity.class, UserAssetsActivity.class,
				UserAssetsDetailActivity.class, UserCodeInstructionsActivity.class, UserToWeishangActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(centre, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}
		click(centre, R.id.user_exit);
		assertEquals("", ExitApplication.getUser_id());
		// The default is null, so the stored user_id must have been rewritten to an empty string,
		// not removed.
		assertEquals("", PreferenceUtils.getPrefString(centre, "user_id", null));
		assertTrue(centre.isFinishing());
	}

	@Test
	public void profileEditsInEditModeAndShowsTheSavedChanges() throws Exception {
		String id = signedIn("13600000007", "abc123");
		UserInfoActivity info = start(UserInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_nickname).equals("用户13600000007"));
		click(info, R.id.user_info_sex);
		settle();
		// Outside edit mode, tapping a field opens no picker popup.
		assertTrue(shadowOf(info.getApplication()).getLatestPopupWindow() == null);

		// The first child of the title's right container is the label that toggles between edit
		// and save.
		View label = ((ViewGroup) info.findViewById(R.id.right)).getChildAt(0);
		label.performClick();
		assertEquals("保存", text(label, R.id.text));
		assertEquals(View.VISIBLE, info.findViewById(R.id.user_info_sex_right).getVisibility());
		// An empty nickname must be refused when saving.
		type(info, R.id.tv_nickname, "");
		label.performClick();
		assertEquals("亲，请填写昵称！", ShadowToast.getTextOfLatestToast());

		type(info, R.id.tv_nickname, "新名字");
		click(info, R.id.user_info_sex);
		pick(1, 0);
		click(info, R.id.user_info_address);
		pick(2, 0);
		click(info, R.id.user_info_age);
		pick(3, 0);
		click(info, R.id.user_info_work);
		pick(4, 0);
		click(info, R.id.user_info_avatar);
		click(waitForDialog(), R.id.tv_camera);
		answerWithPhoto(info);
		// Pressing the label again saves the picks and the photo; the label then returns to its
		// edit text.
		label.performClick();
		waitForToast("修改成功！");
		assertEquals("编辑", text(label, R.id.text));
		// Waits until the industry row shows the value picked above before reading the server
		// copy.
		waitFor(() -> text(info, R.id.tv_hangye).equals("数码"));
		JSONObject user = profile(id);
		// Compares name, sex, city and age group joined in this order.
		assertEquals("新名字 女 浙江,杭州 00后", user.getString("username") + " " + user.getString("sex") + " "
				+ user.getString("city") + " " + user.getString("age"));
		assertTrue(user.getString("head_portrait").startsWith("http://"));
	}

	@Test
	public void changePasswordRefusesEmptyMismatchAndWrongOldThenReturnsToLogin() throws Exception {
		signedIn("13600000008", "old111");
		ChangePasswordActivity change = start(ChangePasswordActivity.class);
		// The right title button submits, and empty fields are refused one at a time.
		click(change, R.id.right);
		assertEquals("亲，请输入您的旧密码", ShadowToast.getTextOfLatestToast());
		type(change, R.id.pwd_old, "old111");
		click(change, R.id.right);
		assertEquals("亲，请输入您的新密码", ShadowToast.getTextOfLatestToast());
		type(change, R.id.pwd_new, "new222");
		type(change, R.id.pwd_new2, "new223");
		click(change, R.id.right);
		assertEquals("亲，两次密码不一致！请重新输入", ShadowToast.getTextOfLatestToast());
		// Old password becomes wrong while new and confirm now match, so only the server's check
		// can fail.
		type(change, R.id.pwd_old, "wrong");
		type(change, R.id.pwd_new2, "new222");
		click(change, R.id.right);
		waitForToast("旧密码错误");
		type(change, R.id.pwd_old, "old111");
		click(change, R.id.right);
		waitForToast("修改成功！");
		// Success finishes this screen and starts login.
		assertTrue(change.isFinishing());
		Intent next = shadowOf(change).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The server must accept the new password with ErrCode 0.
		assertEquals("0", apiBody("Login", "mobile", "13600000008", "password", "new222").getString("ErrCode"));
	}
}
