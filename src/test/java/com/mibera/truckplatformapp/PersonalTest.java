/*
 * Robolectric tests of the personal tab of TabActivity and the screens reached from it: login
 * state and logout, entries that need a login, the notice switches, feedback and the
 * customer-service dialer. Each test drives activities and checks their views, toasts and started
 * intents. Where the app talks to the backend, each test also reads the inherited server object's
 * lists and maps to see what was stored. Login state is set in two ways: through the userInfo
 * shared preferences, which a newly launched tab reads, or through the static fields of Data.
 * Backend answers arrive off the main thread, so each test polls for them with waitFor or
 * awaitToast.
 */
package com.mibera.truckplatformapp;

import static com.mibera.truckplatformapp.AccountTest.tap;
import static com.mibera.truckplatformapp.AccountTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.mibera.huoceh.bean.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import truckserver.TruckServer;

public class PersonalTest extends AppTestBase {

	/**
	 * Launches a new TabActivity, clicks the personal radio button, and idles the main looper so
	 * that any work the click posted has run before a view of that page is looked up.
	 */
	private static TabActivity personal() {
		TabActivity tab = launch().get();
		tab.findViewById(R.id.home_personal_rb).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return tab;
	}

	/**
	 * Opens the userInfo file in mode 0 (private), which the tests seed with login and userId and
	 * which logout is expected to clear.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	@Test
	public void personalPageFollowsLoginAndLogsOut() {
		TabActivity tab = personal();
		// When logged out, the login button is visible and the ly block is hidden, and clicking
		// login must start LoginActivity.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.ly).getVisibility());
		tab.findViewById(R.id.login).performClick();
		opened(LoginActivity.class);

		// The preferences are seeded rather than Data, so this checks that a new tab restores the
		// login from them. commit writes synchronously, so the values are in place before the next
		// launch reads them.
		prefs().edit().putInt("login", 1).putString("userId", "1").commit();
		tab = personal();
		TextView name = tab.findViewById(R.id.username);
		// The nickname comes from a backend answer, so the test polls for it instead of reading it
		// right after launch.
		waitFor(() -> "老王".equals(name.getText().toString()));
		assertEquals(View.GONE, tab.findViewById(R.id.login).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ly).getVisibility());

		// Logout must clear both Data.login and the stored value. The stored value is read with
		// default 1, so a key that was merely removed would also fail. Logout must then return to
		// TabActivity.
		tab.findViewById(R.id.log_out).performClick();
		assertEquals(0, Data.login);
		assertEquals(0, prefs().getInt("login", 1));
		opened(TabActivity.class);
	}

	@Test
	public void personalEntriesAskForLoginAndUnknownUserIsReported() {
		TabActivity tab = personal();
		// A logged-out click on each of these five entries must start LoginActivity, checked after
		// every click.
		for (int id : new int[] { R.id.update, R.id.system_notice, R.id.yuyue_record, R.id.my_post, R.id.return_card }) {
			tab.findViewById(id).performClick();
			opened(LoginActivity.class);
		}
		// showedToast looks at every toast shown so far, so one 请登录 from any of the five clicks
		// passes.
		assertTrue(ShadowToast.showedToast("请登录"));

		// Data is set directly with userId 99, which is expected to be unknown to the server. The
		// server's userInfo then fails with 用户不存在, and the app must show that message and leave
		// the name empty.
		Data.login = 1;
		Data.userId = "99";
		tab = personal();
		waitFor(() -> ShadowToast.showedToast("用户不存在"));
		assertEquals("", ((TextView) tab.findViewById(R.id.username)).getText().toString());
	}

	/**
	 * Tells the switches' states apart by the resource id Robolectric recorded when each
	 * background drawable was created, because only the icon_open or icon_close background shows
	 * the state.
	 */
	private static int shownRes(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void systemNoticeLoadsTogglesAndSavesSwitches() {
		// A stored Notice with event "0" (repay keeps its default "1") should load with repayment
		// shown open and matters shown closed.
		TruckServer.Notice n = new TruckServer.Notice();
		n.event = "0";
		server.notices.put("1", n);
		loggedIn();
		ActivityController<SystemNoticeActivity> c = Robolectric.buildActivity(SystemNoticeActivity.class).setup();
		SystemNoticeActivity a = c.get();
		waitFor(() -> shownRes(a, R.id.repayment_button) == R.drawable.icon_open);
		assertEquals(R.drawable.icon_close, shownRes(a, R.id.matters_button));

		// Each pair is a click and the icon expected right after it. msg goes open, close, open
		// from closed; matters goes open, close, open from closed; repayment goes from open to
		// closed.
		int[][] taps = { { R.id.msg_button, R.drawable.icon_open }, { R.id.msg_button, R.drawable.icon_close },
				{ R.id.msg_button, R.drawable.icon_open }, { R.id.matters_button, R.drawable.icon_open },
				{ R.id.matters_button, R.drawable.icon_close }, { R.id.matters_button, R.drawable.icon_open },
				{ R.id.repayment_button, R.drawable.icon_close } };
		for (int[] t : taps) {
			a.findViewById(t[0]).performClick();
			assertEquals(t[1], shownRes(a, t[0]));
		}
		// Pausing and stopping the screen is what sends the settings. The server then holds event
		// 1 (matters ended open) and repay 0 (repayment ended closed), and answers 设置成功.
		c.pause().stop();
		assertEquals("设置成功", awaitToast());
		assertEquals("1 0", server.notices.get("1").event + " " + server.notices.get("1").repay);

		// After offline(), loading the switches on a new screen must end in the 请求失败 toast.
		offline();
		Robolectric.buildActivity(SystemNoticeActivity.class).setup();
		assertEquals("请求失败", awaitToast());
		answered();
	}

	/**
	 * Opens a new feedback screen, types the contact into address and the text into feedcontent,
	 * and taps right_text. The returned activity lets callers check whether it finished.
	 */
	private FeedBackActivity feedback(String address, String content) {
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(a, R.id.address, address);
		type(a, R.id.feedcontent, content);
		tap(a, R.id.right_text);
		return a;
	}

	@Test
	public void feedbackIsStoredWhenLoggedIn() {
		// When logged out, a valid submission only redirects to LoginActivity and nothing reaches
		// server.feedback.
		feedback("13900000001", "好用");
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		opened(LoginActivity.class);
		assertTrue(server.feedback.isEmpty());

		loggedIn();
		// Clearing toasts keeps the 请登录 toast from the logged-out attempt out of the checks that
		// follow.
		ShadowToast.reset();
		FeedBackActivity a = feedback("13900000001", "好用");
		// The screen stays open until the 提交成功 answer, which comes from the server's view handler,
		// and finishes only after it.
		assertFalse(a.isFinishing());
		assertEquals("提交成功", awaitToast());
		assertTrue(a.isFinishing());
		TruckServer.Feedback f = server.feedback.get(0);
		// The stored row joins the userId, the contact sent as LinkType, and the content. userId 1
		// matches the login made by loggedIn().
		assertEquals("1|13900000001|好用", f.userId + "|" + f.linkType + "|" + f.content);
	}

	@Test
	public void feedbackChecksAddressAndContent() {
		loggedIn();
		// The rejected contacts are letters, 10 digits, 12 digits, an 11-digit number starting
		// with 12, a@b, and an empty string. Each must give the format toast and keep the screen
		// open, and bad is the assert message so a failure names the input.
		for (String bad : new String[] { "abc", "1390000000", "139000000012", "12900000001", "a@b", "" }) {
			FeedBackActivity a = feedback(bad, "好用");
			assertEquals(bad, "邮箱｜手机格式不正确", ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
		// Content of a single space gets 内容不能为空, which differs from the server's 反馈内容不能为空, so this
		// refusal is the app's own check.
		feedback("x.y@mail.example.com", " ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		feedback("x.y@mail.example.com", "好用");
		// A dotted e-mail address is accepted and stored unchanged as LinkType.
		waitFor(() -> server.feedback.size() == 1);
		assertEquals("x.y@mail.example.com", server.feedback.get(0).linkType);
	}

	@Test
	public void customerServiceRowsOpenDialer() {
		TabActivity tab = personal();
		// Both phone rows of the customer-service dialog must give an ACTION_DIAL intent for the
		// same number. The dialog is reopened on each pass.
		for (int row : new int[] { R.id.call_tvmobilephone_id, R.id.call_tvofficephone_id }) {
			tab.findViewById(R.id.customer_service).performClick();
			ShadowDialog.getLatestDialog().findViewById(row).performClick();
			Intent dial = next();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:13800000000", dial.getDataString());
		}
	}
}
