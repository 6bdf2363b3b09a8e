/*
 * End-to-end Robolectric tests of the money screens: daily sign-in, the fund page with its
 * gold-to-balance exchange, withdrawal, paging of the rebate list, and the gold and rebate detail
 * screens. Each test signs in an account with a mobile of its own. Most then build the needed
 * state with direct API calls: sign-in for 10 points, GoldChange to turn points into balance, and
 * PostMones for withdrawals. They then drive the screens and check their text, and some also check
 * the server's figures through GetMoney. Amounts follow the server's rate of 100 points to the
 * yuan, so 5 points show as ¥0.05.
 */
package com.pelnodor.jufenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelnodor.jufenbao.module.center.activity.ExtractMoneyActivity;
import com.pelnodor.jufenbao.module.center.activity.MyGoldDetailActivity;
import com.pelnodor.jufenbao.module.center.activity.UserAssetsActivity;
import com.pelnodor.jufenbao.module.center.activity.UserAssetsDetailActivity;
import com.pelnodor.jufenbao.module.center.activity.UserAssetsRuleActivty;
import com.pelnodor.jufenbao.module.home.activity.HomeActivity;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.views.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class MoneyTest extends AppTestBase {

	/**
	 * GetMoney's Response is parsed again as JSON, and its am field is returned: the balance with
	 * two decimals, such as "0.05".
	 */
	private static String balance(String id) throws Exception {
		return new JSONObject(api("GetMoney", "id", id).getString("Response")).getString("am");
	}

	/**
	 * The list adapters here hold one item per month group, and each group keeps its rows in
	 * ll_group_rows. This builds the first group's view and returns the title of its first row,
	 * which is the newest record because the server lists records newest first.
	 */
	private static String firstRowTitle(ListView list) {
		ViewGroup rows = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.ll_group_rows);
		return text(rows.getChildAt(0), R.id.tv_row_title);
	}

	@Test
	public void dailySignInShowsTheDialogAndASecondTheSameDayIsRefused() throws Exception {
		// Each test uses its own mobile, since the server refuses to register a number twice.
		String id = signedIn("13400000001", "abc123");
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.ll_sign);
		Dialog dialog = waitForDialog();
		assertEquals("签到成功", text(dialog, R.id.tv_dialog_title));
		// The first sign-in earns SIGN_POINTS, 10, and starts a streak of 1. startsWith leaves any
		// text after the streak line unchecked.
		assertTrue(text(dialog, R.id.tv_dialog_msg).startsWith("获得10积分\n已连续签到1天"));
		click(dialog, R.id.confirm);
		click(home, R.id.ll_sign);
		// A second sign-in on the same date is refused by the server with exactly this text, so
		// the points stay at 10.
		waitForToast("今天已经签到过了，明天再来吧");
		assertEquals("10", new JSONObject(api("GetMoney", "id", id).getString("Response")).getString("point"));
	}

	@Test
	public void fundsShowBalanceAndPointsAndTheGoldExchangeIsCheckedAndListed() throws Exception {
		String id = signedIn("13400000002", "abc123");
		api("GetSignIn", "user_id", id);
		// With the network off, the first load fails, so the exchange dialog opened next still
		// shows 0 gold, as nothing has been loaded yet.
		network(false);
		UserAssetsActivity assets = start(UserAssetsActivity.class);
		waitForToast("获取数据失败,请检查网络");
		click(assets, R.id.gold_exchange);
		Dialog early = waitForDialog();
		assertEquals("您现有0枚金币", text(early, R.id.tv_gold_have));
		early.dismiss();
		network(true);
		// Coming back with the network on reloads the screen, which now shows the 10 sign-in
		// points as 10 gold.
		comeBack(assets);
		waitFor(() -> text(assets, R.id.assets_gold).equals("10枚"));
		assertEquals("¥0.00", text(assets, R.id.assets_am));
		click(assets, R.id.gold_exchange);
		Dialog exchange = waitForDialog();
		assertEquals("您现有10枚金币", text(exchange, R.id.tv_gold_have));
		// 11 is more than the 10 held, so the exchange is refused. 5 then goes through as 5 / 100
		// = ¥0.05, leaving 5 gold.
		type(exchange, R.id.et_gold_num, "11");
		click(exchange, R.id.tv_exchange);
		waitForToast("金币不足");
		type(exchange, R.id.et_gold_num, "5");
		click(exchange, R.id.tv_exchange);
		waitFor(() -> text(assets, R.id.assets_am).equals("¥0.05"));
		assertEquals("5枚", text(assets, R.id.assets_gold));
		// A successful exchange closes the dialog and adds one 金币兑换 money record, which shows as a
		// single month group in the list.
		assertFalse(exchange.isShowing());
		ListView list = assets.findViewById(R.id.lv_rebate_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("金币兑换", firstRowTitle(list));
	}

	@Test
	public void withdrawShowsBalanceAndRulesChecksInputAndSubmits() throws Exception {
		String id = signedIn("13400000003", "abc123");
		// Signing in gives 10 points, and exchanging 9 of them gives ¥0.09, the balance the
		// withdraw screen must show.
		api("GetSignIn", "user_id", id);
		api("GoldChange", "id", id, "mon", "9");
		UserAssetsActivity assets = start(UserAssetsActivity.class);
		click(assets, R.id.extract_money);
		ExtractMoneyActivity withdraw = follow(assets, ExtractMoneyActivity.class);
		waitFor(() -> text(withdraw, R.id.tv_count_price).equals("¥0.09"));
		WebView rules = withdraw.findViewById(R.id.webview_icon);
		// The rules arrive as HTML through loadDataWithBaseURL, and Robolectric's WebView shadow
		// keeps the last such call.
		assertTrue(Shadows.shadowOf(rules).getLastLoadDataWithBaseURL().data.contains("工作日"));
		// These toasts are read at once, without waiting, so the input checks must fire within the
		// click itself. An empty price and a lone "." both count as not above 0.
		click(withdraw, R.id.tv_tixian);
		assertEquals("提现金额不能小于0哦！", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.et_price, ".");
		click(withdraw, R.id.tv_tixian);
		assertEquals("提现金额不能小于0哦！", ShadowToast.getTextOfLatestToast());
		click(withdraw, R.id.iv_add_photo1);
		answerWithPicture(withdraw, "card.png");
		assertTrue(((ImageView) withdraw.findViewById(R.id.iv_add_photo1)).getDrawable() != null);
		type(withdraw, R.id.et_price, "0.05");
		// With a valid price, "abc" fails the email check before the empty name is reached, so the
		// checks run in this order: price, account, name.
		type(withdraw, R.id.et_alipay_account, "abc");
		click(withdraw, R.id.tv_tixian);
		assertEquals("支付宝账号格式有误！", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.et_alipay_account, "pay@example.com");
		click(withdraw, R.id.tv_tixian);
		assertEquals("真实姓名不能为空哦！", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.et_username, "张三");
		// ¥1 passes the input checks but exceeds the ¥0.09 balance, so the server answers 余额不足.
		// ¥0.04 is then accepted and leaves 0.09 - 0.04 = 0.05, which balance(id) confirms.
		type(withdraw, R.id.et_price, "1");
		click(withdraw, R.id.tv_tixian);
		waitForToast("余额不足");
		type(withdraw, R.id.et_price, "0.04");
		click(withdraw, R.id.tv_tixian);
		waitForToast("提现申请已提交");
		assertTrue(withdraw.isFinishing());
		assertEquals("0.05", balance(id));
		// Withdrawing the whole ¥0.05 that remains is accepted, since the server allows an amount
		// equal to the balance. A freshly started fund screen then shows ¥0.00.
		click(assets, R.id.extract_money);
		ExtractMoneyActivity rest = follow(assets, ExtractMoneyActivity.class);
		waitFor(() -> text(rest, R.id.tv_count_price).equals("¥0.05"));
		type(rest, R.id.et_price, "0.05");
		type(rest, R.id.et_alipay_account, "pay@example.com");
		type(rest, R.id.et_username, "张三");
		click(rest, R.id.tv_tixian);
		waitFor(rest::isFinishing);
		UserAssetsActivity after = start(UserAssetsActivity.class);
		waitFor(() -> text(after, R.id.assets_am).equals("¥0.00"));
	}

	/**
	 * On a screen of the rebate list with two pages: pull-up appends the second, coming back shows
	 * the first alone, and a pull that fails ends, says so and leaves the page to load next.
	 */
	private void pagesTheRebates(Class<? extends Activity> type) throws Exception {
		Activity screen = start(type);
		ListView list = screen.findViewById(R.id.lv_rebate_list);
		PullToRefreshScrollView scroll = screen.findViewById(R.id.pulltorefreshscrollview);
		// The adapter counts month groups, not records, and the first page fills exactly one
		// group.
		waitFor(() -> list.getAdapter().getCount() == 1);
		pull(scroll, false);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Coming back reloads from page one, which drops the appended group.
		comeBack(screen);
		waitFor(() -> list.getAdapter().getCount() == 1);
		network(false);
		// A pull without network must still end the refresh and show the error toast. The pull
		// after it must load page two again, which shows the failed pull did not advance the page.
		pull(scroll, false);
		waitFor(() -> !refreshing(scroll));
		assertEquals("获取数据失败,请检查网络", ShadowToast.getTextOfLatestToast());
		network(true);
		pull(scroll, false);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The first group holds a whole page of 15 records, which is why 16 records make two
		// pages.
		assertEquals(15, ((ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.ll_group_rows))
				.getChildCount());
	}

	@Test
	public void rebatePagesAppendReloadOnReturnAndSurviveAFailedPull() throws Exception {
		String id = signedIn("13400000006", "abc123");
		api("GetSignIn", "user_id", id);
		// Sign-in gives 10 points. Ten exchanges of 1 point make ten ¥0.01 records, and six ¥0.01
		// withdrawals add six more: 16 money records in all, with ¥0.04 left.
		for (int i = 0; i < 10; i++) {
			api("GoldChange", "id", id, "mon", "1");
		}
		List<NameValuePairSign> signed = new ArrayList<>();
		signed.add(new NameValuePairSign("id", id));
		for (int i = 0; i < 6; i++) {
			// Withdrawals are posted directly, signed over the id alone, as the server's PostMones
			// checks. The body names the account, the real name and the amount.
			post("http://www.api.example:8001/api/User/PostMones?id=" + id + "&sign=" + GetSign.genPackageSign(signed),
					new JSONObject().put("appily", "pay@example.com").put("realname", "张三").put("money", "0.01"));
		}
		// Both screens show the same paged rebate list, so the same checks run on each.
		pagesTheRebates(UserAssetsActivity.class);
		pagesTheRebates(UserAssetsDetailActivity.class);
	}

	@Test
	public void goldDetailShowsEarnedAndSpentTabsAndTheEmptyState() throws Exception {
		String id = signedIn("13400000004", "abc123");
		// A new account has no gold records. The server answers such a list with ErrCode 2, 暂无记录,
		// and the screen then shows its empty layout.
		MyGoldDetailActivity empty = start(MyGoldDetailActivity.class);
		View none = empty.findViewById(R.id.null_information_layout);
		waitFor(() -> none.getVisibility() == View.VISIBLE);

		api("GetSignIn", "user_id", id);
		// Sign-in adds a 每日签到 record of 10 to the earned list, and exchanging 4 adds a 兑换余额 record
		// of 4 to the spent list.
		api("GoldChange", "id", id, "mon", "4");
		UserAssetsActivity assets = start(UserAssetsActivity.class);
		click(assets, R.id.my_gold);
		MyGoldDetailActivity gold = follow(assets, MyGoldDetailActivity.class);
		ListView list = gold.findViewById(R.id.lv_gold_detail);
		waitFor(() -> list.getAdapter().getCount() == 1 && firstRowTitle(list).equals("每日签到"));
		// The second tab switches the same ListView to the spent records.
		click(gold, R.id.rg_button2);
		waitFor(() -> firstRowTitle(list).equals("兑换余额"));
		assertEquals("4枚", text(((ViewGroup) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.ll_group_rows)).getChildAt(0), R.id.tv_row_amount));
		assertEquals(View.GONE, gold.findViewById(R.id.null_information_layout).getVisibility());
	}

	@Test
	public void rebateDetailListsTheRebatesAndOpensTheRules() throws Exception {
		String id = signedIn("13400000005", "abc123");
		api("GetSignIn", "user_id", id);
		api("GoldChange", "id", id, "mon", "10");
		UserAssetsDetailActivity detail = start(UserAssetsDetailActivity.class);
		ListView list = detail.findViewById(R.id.lv_rebate_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Opened on its own, the detail screen hides the fund summary at the top and shows only
		// the list.
		assertEquals(View.GONE, detail.findViewById(R.id.assets_top).getVisibility());
		click(detail, R.id.right);
		UserAssetsRuleActivty rules = follow(detail, UserAssetsRuleActivty.class);
		WebView web = rules.findViewById(R.id.wv_assets_rule);
		// The rules page loads its HTML after the screen starts, so the test waits for any
		// loadDataWithBaseURL call before reading it.
		waitFor(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("金币兑换"));
	}
}
