/*
 * Checks the home screen and the screens it opens: the start-up banner and version check, the
 * sign-in prompt, refresh, share, VIP purchase, customer service, and the article, software and
 * help lists. Each test starts screens with Robolectric and waits on requests answered by the
 * local API server through the base class's looper helpers. It then asserts on views, toasts,
 * dialogs and the intents the screens start. Tests that need an account sign in through the API
 * first; the rest run signed out.
 */
package com.pelnodor.jufenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelnodor.jufenbao.module.center.activity.AssetsDetailActivity;
import com.pelnodor.jufenbao.module.home.activity.CateGoryActivity;
import com.pelnodor.jufenbao.module.home.activity.HelpCenterActivity;
import com.pelnodor.jufenbao.module.home.activity.HomeActivity;
import com.pelnodor.jufenbao.module.home.activity.NewsActivity;
import com.pelnodor.jufenbao.module.home.activity.UseExplainActivity;
import com.pelnodor.jufenbao.module.home.activity.UseExplainDetialActivity;
import com.pelnodor.jufenbao.module.home.activity.VIPExplainActivity;
import com.pelnodor.jufenbao.module.login.activity.LoginActivity;
import com.pelnodor.jufenbao.views.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	/**
	 * Web views get their HTML through loadDataWithBaseURL once a request answers, so this waits
	 * for that load and returns its data.
	 */
	private static String html(WebView web) {
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void startShowsTitleAndBannerAndNoUpdateForTheCurrentVersion() {
		HomeActivity home = start(HomeActivity.class);
		ViewGroup banner = home.findViewById(R.id.imageCycleView);
		waitFor(() -> banner.getChildCount() == 3);
		// settle lets the remaining requests, the version check among them, answer. A missing
		// dialog then means none was raised, not just none raised yet.
		settle();
		assertEquals("聚粉宝", text(home, R.id.title));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void versionCheckOffersTheDownloadWhenTheServerHasANewerVersion() {
		// Setting the installed versionCode to 0 makes the server's version newer, so the update
		// dialog appears and confirming it opens the download link.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.pelnodor.jufenbao").versionCode = 0;
		HomeActivity home = start(HomeActivity.class);
		Dialog update = waitForDialog();
		assertEquals("发现新版本1.0，是否下载？", text(update, R.id.tv_dialog_msg));
		click(update, R.id.confirm);
		assertEquals("http://www.api.example:8001/download/jufenbao.apk",
				shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void signedOutUsersAreSentToLogInFirst() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.ll_sign);
		Dialog prompt = waitForDialog();
		assertEquals("您还没有登录!", text(prompt, R.id.tv_dialog_msg));
		click(prompt, R.id.confirm);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra("tag"));
	}

	@Test
	public void refreshReloadsTheSignedInUser() throws Exception {
		signedIn("13700000001", "123456");
		HomeActivity home = start(HomeActivity.class);
		// The left title button reloads the user; the name line joins the registered user name and
		// the plain member label with a newline.
		click(home, R.id.left);
		waitForToast("刷新成功！");
		assertEquals("用户13700000001\n普通会员", text(home, R.id.tv_username));
	}

	@Test
	public void shareSendsTheServerTextAndLinkAndCopiesTheLink() throws Exception {
		String id = signedIn("13700000002", "123456");
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tv_share);
		click(waitForDialog(), R.id.ll_wx_friend);
		// The started intent wraps the share intent under EXTRA_INTENT, as a chooser does, so
		// subject and text are read from the inner one. The link carries the user id as uid.
		Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("聚粉宝：微商加粉神器", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("share?uid=" + id));
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

		click(home, R.id.tv_share);
		click(waitForDialog(), R.id.ll_copy);
		ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getText().toString().endsWith("share?uid=" + id));
	}

	@Test
	public void unpaidVipOrderSaysPaymentFailedAndTheExplanationOpens() throws Exception {
		String id = signedIn("13700000003", "123456");
		HomeActivity home = home("0");
		click(home, R.id.tv_Vip);
		Dialog buy = waitForDialog();
		// The base class sets payment to unpaid before each test, so paying ends in the cancel
		// toast and the level stays 0. The buy dialog's explanation link is then followed.
		click(buy, R.id.tv_vip_pay);
		waitForToast("支付取消");
		assertEquals("0", level(id));
		click(buy, R.id.vip_explain);
		VIPExplainActivity explain = follow(home, VIPExplainActivity.class);
		assertTrue(html(explain.findViewById(R.id.web_vip_explain)).contains("钻石VIP"));
	}

	@Test
	public void paidVipOrderRaisesTheLevel() throws Exception {
		// buyVip does the checking itself: it pays through the buy dialog and asserts that the
		// level becomes 1.
		buyVip(signedIn("13700000004", "123456"), false);
	}

	@Test
	public void customerServiceOpensTheQqChatWithTheServerNumber() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.right);
		// Only the second click is checked, after settle has let pending requests answer; the chat
		// link it starts must carry 800012345 as uin.
		settle();
		click(home, R.id.right);
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("uin=800012345"));
	}

	@Test
	public void newsListOpensTheChosenArticle() {
		NewsActivity news = start(NewsActivity.class);
		ListView list = news.findViewById(R.id.scrollview_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Position 1 is the second of the three articles; its detail screen shows that title under
		// the VIP area heading.
		list.performItemClick(null, 1, 1);
		UseExplainDetialActivity detail = follow(news, UseExplainDetialActivity.class);
		waitFor(() -> text(detail, R.id.tv_title).equals("精准粉丝从哪里来"));
		assertEquals("VIP专区", text(detail, R.id.title));
	}

	@Test
	public void howToListOpensTheChosenArticle() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tv_shuoming);
		UseExplainActivity howto = follow(home, UseExplainActivity.class);
		ListView list = howto.findViewById(R.id.scrollview_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		UseExplainDetialActivity detail = follow(howto, UseExplainDetialActivity.class);
		waitFor(() -> text(detail, R.id.tv_title).equals("如何导入粉丝"));
		assertTrue(html(detail.findViewById(R.id.use_explain_detial)).contains("加入我的粉丝"));
	}

	@Test
	public void articleListsEndAFailedPullAndSaySo() {
		Activity[] screens = { start(NewsActivity.class), start(UseExplainActivity.class) };
		int[] scrolls = { R.id.news_scrollview, R.id.scrollview };
		for (int i = 0; i < screens.length; i++) {
			ListView list = screens[i].findViewById(R.id.scrollview_listview);
			PullToRefreshScrollView scroll = screens[i].findViewById(scrolls[i]);
			waitFor(() -> list.getAdapter().getCount() == 3);
			// The toast is reset for each screen so the first screen's toast cannot satisfy the
			// second's check. After the failed pull, each list keeps its three rows.
			ShadowToast.reset();
			network(false);
			pull(scroll, true);
			waitFor(() -> !refreshing(scroll));
			assertEquals("获取数据失败,请检查网络", ShadowToast.getTextOfLatestToast());
			network(true);
			assertEquals(3, list.getAdapter().getCount());
		}
	}

	private CateGoryActivity software(HomeActivity home) {
		click(home, R.id.ll_tuijian_ruanjian);
		CateGoryActivity softs = follow(home, CateGoryActivity.class);
		ListView list = softs.findViewById(R.id.scrollview_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// getView builds the first row afresh with its listeners, so clicking its download button
		// acts like a tap on the shown row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.gory_download).performClick();
		return softs;
	}

	@Test
	public void softwareDownloadPromptsPlainMembersToBuyVip() throws Exception {
		signedIn("13700000005", "123456");
		software(home("0"));
		assertEquals("推荐软件只支持VIP下载,您还不是VIP!开通即可下载!", text(waitForDialog(), R.id.tv_dialog_msg));
	}

	@Test
	public void softwareDownloadOpensTheLinkForVips() throws Exception {
		buyVip(signedIn("13700000006", "123456"), false);
		CateGoryActivity softs = software(home("1"));
		assertEquals("http://www.api.example:8001/download/album.apk",
				shadowOf(softs).getNextStartedActivity().getDataString());
	}

	@Test
	public void helpCentreShowsTheChosenTitlesArticle() {
		HelpCenterActivity help = start(HelpCenterActivity.class);
		WebView web = help.findViewById(R.id.webView);
		assertTrue(html(web).contains("忘记密码"));
		// The title list's first child holds the three title rows. Clicking the second row's
		// rl_pay loads that title's article into the same web view.
		ViewGroup titles = (ViewGroup) ((ViewGroup) help.findViewById(R.id.title_listview)).getChildAt(0);
		assertEquals(3, titles.getChildCount());
		View second = titles.getChildAt(1);
		second.findViewById(R.id.rl_pay).performClick();
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("50个名额"));
	}

	@Test
	public void assetsDetailAndShareCallbackScreensOpen() {
		// Only checks that both screens build: the assets detail has its content layout and the
		// share callback screen is not finishing.
		assertTrue(start(AssetsDetailActivity.class).findViewById(R.id.content_layout) != null);
		assertTrue(!start(WBShareActivity.class).isFinishing());
	}
}
