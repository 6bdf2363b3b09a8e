/*
 * Covers adding contacts to the phone book: the home screen's import and clear buttons with their
 * quota, the filter screen that narrows an import for VIPs, and the number search screen. Tests
 * sign in through the API and drive the screens. They count what the screens wrote through
 * Robolectric's recording content resolver, by way of written.
 */
package com.pelnodor.jufenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import com.pelnodor.jufenbao.module.home.activity.HomeActivity;
import com.pelnodor.jufenbao.module.home.activity.NewsAddFirendsActivity;
import com.pelnodor.jufenbao.module.home.activity.ShaiXuanActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class FansTest extends AppTestBase {

	/** The mobiles written into the phone book so far. */
	private static List<String> written(Activity screen) {
		// Keeps only inserts into the Data table whose MIME type is a phone number, so each
		// imported number counts once and the contact's other rows are skipped. The list spans
		// every insert since the screen started, including those made before a clear.
		List<String> mobiles = new ArrayList<>();
		for (ShadowContentResolver.InsertStatement s : shadowOf(screen.getContentResolver()).getInsertStatements()) {
			if (s.getUri().equals(Data.CONTENT_URI)
					&& Phone.CONTENT_ITEM_TYPE.equals(s.getContentValues().getAsString(Data.MIMETYPE))) {
				mobiles.add(s.getContentValues().getAsString(Phone.NUMBER));
			}
		}
		return mobiles;
	}

	@Test
	public void addFansWritesContactsTakesPlacesUntilNoneAreLeftAndClearRemovesThem() throws Exception {
		signedIn("13200000001", "abc123");
		HomeActivity home = home("0");
		// The quota starts at 100 and falls by 50 on each import, to 50 and then 0. A further tap
		// gets the not-enough-quota toast and writes nothing, so the phone book total stays at
		// 100.
		assertTrue(text(home, R.id.tv_user_fans).startsWith("您还有100个加人脉名额"));
		click(home, R.id.ll_addfans);
		waitFor(() -> text(home, R.id.tv_user_fans).startsWith("您还有50个加人脉名额"));
		assertEquals("成功导入粉丝请打开社交软件加粉!", ShadowToast.getTextOfLatestToast());
		assertEquals(50, written(home).size());

		// Confirming the clear issues 50 deletes, one per imported contact; the first of them
		// targets the raw contacts URI.
		click(home, R.id.ll_clear_data);
		click(waitForDialog(), R.id.confirm);
		assertEquals(50, shadowOf(home.getContentResolver()).getDeleteStatements().size());
		assertTrue(shadowOf(home.getContentResolver()).getDeleteStatements().get(0).getUri().toString()
				.startsWith(RawContacts.CONTENT_URI.toString()));

		click(home, R.id.ll_addfans);
		waitFor(() -> text(home, R.id.tv_user_fans).startsWith("您还有0个加人脉名额"));
		click(home, R.id.ll_addfans);
		waitForToast("加粉名额不足，邀请好友或开通VIP可获得更多名额");
		assertEquals(100, written(home).size());
	}

	@Test
	public void filterIsLockedForPlainMembers() throws Exception {
		signedIn("13200000002", "abc123");
		HomeActivity home = home("0");
		click(home, R.id.tv_shaixuan);
		ShaiXuanActivity filter = follow(home, ShaiXuanActivity.class);
		click(filter, R.id.ll_sex);
		assertEquals("筛选功能仅限会员使用!", text(waitForDialog(), R.id.tv_dialog_msg));
	}

	@Test
	public void filterChoiceGoesHomeAndFiltersTheNextImport() throws Exception {
		buyVip(signedIn("13200000003", "abc123"), false);
		HomeActivity home = home("1");
		click(home, R.id.tv_shaixuan);
		// The request is peeked, not taken, so follow can still take the started intent. The two
		// screens are built apart, so this intent is used to hand the filter's result back to home
		// by hand.
		Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
		ShaiXuanActivity filter = follow(home, ShaiXuanActivity.class);
		click(filter, R.id.ll_sex);
		// Scrolls the open picker's two columns to positions 1 and 0 and confirms, once for sex
		// and once for place.
		pick(1, 0);
		click(filter, R.id.ll_address);
		pick(1, 0);
		click(filter, R.id.sx_tv);
		assertTrue(filter.isFinishing());
		shadowOf(home).receiveResult(asked, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		click(home, R.id.ll_addfans);
		waitForToast("成功导入粉丝请打开社交软件加粉!");
		List<String> mobiles = written(home);
		assertEquals(50, mobiles.size());
		// In the server's pool, a contact numbered ...d is in 广东,广州 and female exactly when d is 1.
		for (String mobile : mobiles) {
			assertTrue(mobile, mobile.endsWith("1"));
		}
	}

	@Test
	public void numberImportWaitsForTheUsersQuota() throws Exception {
		signedIn("13200000005", "abc123");
		// The screen's requests on start fail while the network is down. Even though the later
		// search works, the import then shows the network toast and writes no contact.
		network(false);
		NewsAddFirendsActivity search = start(NewsAddFirendsActivity.class);
		waitForToast("获取数据失败,请检查网络");
		network(true);
		type(search, R.id.input_phone_head, "138001");
		click(search, R.id.search_phone);
		ListView numbers = search.findViewById(R.id.phone_number);
		waitFor(() -> numbers.getAdapter().getCount() == 50);
		// Clearing the toasts makes the assertion below see the import's toast, not the one left
		// over from start.
		ShadowToast.reset();
		click(search, R.id.add_to_phonebook);
		assertEquals("获取数据失败,请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(0, written(search).size());
	}

	@Test
	public void numberSearchIsForVipsAndImportsTheFoundNumbersOnce() throws Exception {
		String id = signedIn("13200000004", "abc123");
		HomeActivity member = home("0");
		click(member, R.id.tv_add_friends);
		android.app.Dialog prompt = waitForDialog();
		assertEquals("小白加粉只支持VIP使用,您还不是VIP!开通即可使用!", text(prompt, R.id.tv_dialog_msg));
		click(prompt, R.id.cancel);

		buyVip(id, false);
		HomeActivity vip = home("1");
		click(vip, R.id.tv_add_friends);
		NewsAddFirendsActivity search = follow(vip, NewsAddFirendsActivity.class);
		// A five-digit prefix is refused with a toast; six digits search and show 50 of the 150
		// numbers found.
		type(search, R.id.input_phone_head, "13800");
		click(search, R.id.search_phone);
		assertEquals("请输入正确的手机号码前六位进行搜索", ShadowToast.getTextOfLatestToast());
		type(search, R.id.input_phone_head, "138001");
		click(search, R.id.search_phone);
		ListView numbers = search.findViewById(R.id.phone_number);
		waitFor(() -> numbers.getAdapter().getCount() == 50);
		assertEquals("搜索共有 150 条记录", text(search, R.id.search_info));
		click(search, R.id.add_to_phonebook);
		waitForToast("成功导入粉丝请打开社交软件加粉!");
		assertEquals(50, written(search).size());
		assertTrue(written(search).get(0).startsWith("138001"));
		// Importing the same numbers a second time is refused with the duplicate toast.
		click(search, R.id.add_to_phonebook);
		assertEquals("亲，不能导入重复的粉丝哦！", ShadowToast.getTextOfLatestToast());
	}
}
