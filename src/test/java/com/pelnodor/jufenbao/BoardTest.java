/*
 * Drives the demand board screens as a user would. Each test signs in through the API, opens the
 * board from the home screen's invite button, and checks rows, tabs, paging, phone masking and
 * posting against the local API server. Posts made with newPost go straight through the API, so
 * they are on the server before the board first loads. The helpers wait on the list's adapter
 * because rows come from requests answered on other threads.
 */
package com.pelnodor.jufenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelnodor.jufenbao.module.center.activity.SendAuthNeedActivity;
import com.pelnodor.jufenbao.module.center.model.SendImgModel;
import com.pelnodor.jufenbao.module.center.activity.UserCodeActivity;
import com.pelnodor.jufenbao.module.center.activity.UserCodeInstructionsActivity;
import com.pelnodor.jufenbao.module.center.activity.UserToWeishangActivity;
import com.pelnodor.jufenbao.module.center.activity.WeishangDetialActivity;
import com.pelnodor.jufenbao.module.home.activity.HomeActivity;
import com.pelnodor.jufenbao.views.PullToRefreshScrollView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BoardTest extends AppTestBase {

	/** The board as the home screen's invite button opens it, once the user's level is known. */
	private static UserToWeishangActivity board(String level) {
		HomeActivity home = home(level);
		click(home, R.id.tv_invite);
		return follow(home, UserToWeishangActivity.class);
	}

	/**
	 * Polls until the adapter holds exactly count rows, so it both waits for a load and asserts
	 * its size; a count never reached fails waitFor after its 500 rounds.
	 */
	private static ListView rows(UserToWeishangActivity board, int count) {
		ListView list = board.findViewById(R.id.mylistview);
		waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	@Test
	public void qrCodeShowsInstructionsCodeAndPosterAndSavesTheCode() throws Exception {
		signedIn("13300000001", "abc123");
		// Marks external storage as mounted so the code screen's save can write the JPEG checked
		// at the end of the test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserCodeInstructionsActivity instructions = start(UserCodeInstructionsActivity.class);
		WebView web = instructions.findViewById(R.id.Code_webView);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("二维码"));
		click(instructions, R.id.right);
		UserCodeActivity code = follow(instructions, UserCodeActivity.class);
		ImageView qr = code.findViewById(R.id.img_ewm);
		ImageView poster = code.findViewById(R.id.iv_background);
		// The QR code and the poster arrive separately, so saving is tried only once both
		// ImageViews have a drawable.
		waitFor(() -> qr.getDrawable() != null && poster.getDrawable() != null);
		click(code, R.id.next_step);
		click(waitForDialog(), R.id.confirm);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/img01.jpg").length() > 0);
	}

	@Test
	public void boardShowsAllNewAndRulesTabsAndThePostDetailMasksThePhone() throws Exception {
		String id = signedIn("13300000002", "abc123");
		newPost(id, "今天的新帖");
		UserToWeishangActivity board = board("0");
		// With one new post, the all tab is expected to list three rows and the new tab one; going
		// back to all lists three again.
		ListView list = rows(board, 3);
		click(board, R.id.rb_new);
		rows(board, 1);
		click(board, R.id.rb_guize);
		WebView rules = board.findViewById(R.id.guize_webView);
		waitFor(() -> shadowOf(rules).getLastLoadDataWithBaseURL() != null);
		assertEquals(View.VISIBLE, rules.getVisibility());
		click(board, R.id.rb_all);
		rows(board, 3);

		// getView with a null convertView builds a fresh row with its listeners, so clicks on it
		// act as on a shown row. For a plain member, 13300000002 shows its first four digits, four
		// stars and its last three: 1330****002.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1330****002", text(row, R.id.user_phone));
		click(row, R.id.user_phone);
		assertEquals("您还不是钻石VIP!无法查看完整的手机号码", text(waitForDialog(), R.id.tv_dialog_msg));
		click(row, R.id.ll_ws_item);
		WeishangDetialActivity detail = follow(board, WeishangDetialActivity.class);
		waitFor(() -> text(detail, R.id.read_num).equals("1"));
		assertEquals("今天的新帖", text(detail, R.id.context_name));
		assertEquals("1330****002", text(detail, R.id.user_phone));
		click(detail, R.id.user_phone);
		Dialog prompt = waitForDialog();
		click(prompt, R.id.confirm);
		assertEquals("钻石VIP ¥198.00", text(waitForDialog(), R.id.rb_zs_vip));
	}

	@Test
	public void diamondVipsSeeTheWholePhoneNumber() throws Exception {
		String id = signedIn("13300000003", "abc123");
		// Buying diamond VIP raises the level to 2, so the board opened for level 2 shows the
		// poster's whole number.
		buyVip(id, true);
		newPost(id, "钻石会员的帖子");
		ListView list = rows(board("2"), 3);
		assertEquals("13300000003", text(list.getAdapter().getView(0, null, list), R.id.user_phone));
	}

	@Test
	public void boardPullUpAppendsTheNextPageAndPullDownReplacesIt() throws Exception {
		String id = signedIn("13300000004", "abc123");
		// Sixteen posts by this user give the all tab 15 rows on its first page. Pulling up at the
		// bottom appends the next page, up to 18 rows, and pulling down from the top puts back the
		// first page of 15.
		for (int i = 0; i < 16; i++) {
			newPost(id, "帖子" + i);
		}
		UserToWeishangActivity board = board("0");
		rows(board, 15);
		PullToRefreshScrollView scroll = board.findViewById(R.id.pulltorefreshscrollview);
		pull(scroll, false);
		rows(board, 18);
		pull(scroll, true);
		rows(board, 15);
		pull(scroll, false);
		rows(board, 18);
		click(board, R.id.rb_new);
		rows(board, 15);
		// With the proxy port set to 1 the pull cannot connect. The indicator must still leave its
		// refreshing state and the failure toast must show. The next pull, with the network back,
		// appends this tab's sixteenth row.
		network(false);
		pull(scroll, false);
		waitFor(() -> !refreshing(scroll));
		assertEquals("获取数据失败,请检查网络", ShadowToast.getTextOfLatestToast());
		network(true);
		pull(scroll, false);
		rows(board, 16);
	}

	@Test
	public void postingADemandNeedsATypeTakesPicturesAndReachesTheBoard() throws Exception {
		String id = signedIn("13300000005", "abc123");
		UserToWeishangActivity board = board("0");
		click(board, R.id.right);
		SendAuthNeedActivity send = follow(board, SendAuthNeedActivity.class);
		click(send, R.id.right);
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		click(send, R.id.need_type);
		ListView types = waitForPopup().getContentView().findViewById(R.id.listview);
		types.performItemClick(null, 1, 1);
		assertEquals("找代理", text(send, R.id.need_type));
		GridView photos = send.findViewById(R.id.iv_photo);
		photos.performItemClick(null, 0, 0);
		click(waitForDialog(), R.id.tv_camera);
		// A 1440 by 2400 camera picture is kept at a width of 480, a third of 1440. The grid's
		// count goes from 1 to 2, and the next picture is added through the cell at position 1.
		answerWithPhoto(send, 1440, 2400);
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals(480, ((SendImgModel) photos.getAdapter().getItem(0)).getBitmap().getWidth());
		photos.performItemClick(null, 1, 1);
		click(waitForDialog(), R.id.tv_photos);
		answerWithPicture(send, "shop.jpeg");
		assertEquals(3, photos.getAdapter().getCount());
		type(send, R.id.et_content, "招面膜代理");
		click(send, R.id.right);
		waitForToast("发布成功");
		assertTrue(send.isFinishing());
		// The post is read back through the API as the first row of page 1. This checks that the
		// chosen type became its title and that a picture was uploaded to an http address.
		JSONObject post = api("GetNewShowdemand", "user_id", id, "show", "1", "page", "1", "pagesize", "15")
				.getJSONArray("Response").getJSONObject(0);
		assertEquals("找代理 招面膜代理", post.getString("title") + " " + post.getString("content"));
		assertTrue(post.getString("img_url1").startsWith("http://"));
	}
}
