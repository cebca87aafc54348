/*
 * Tests the register, login and change-phone screens under Robolectric against the server that
 * `AppTestBase` starts for each test. Helpers type into fields and click views, returning the
 * latest toast. `registerForm` fills a whole form, requests a code, waits for the answer and types
 * the code that the server recorded for that number. The tests check the refusal toasts in the
 * order the screens apply their checks. They also check the server's `users` map, the static
 * `Data` fields and which activity is started next.
 */
package com.mibera.truckplatformapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibera.huoceh.bean.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
	/**
	 * A number that the seed data does not hold, so registering with it and changing to it can
	 * both succeed.
	 */
	static final String NEW_TEL = "13700000002";

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the latest toast, which is only this tap's own toast when the click answers
	 * synchronously; asynchronous answers are read with `awaitToast` after a reset.
	 */
	static String tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private RegisterActivity registerForm(String tel) {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.username, "小张");
		type(a, R.id.phone, tel);
		type(a, R.id.password, "abc123");
		type(a, R.id.password1, "abc123");
		tap(a, R.id.huoqu);
		// Waits until the wait dialog closes, which means the code answer has arrived and
		// `server.codes` now holds an entry for `tel`.
		answered();
		type(a, R.id.again_password, server.codes.get(tel));
		return a;
	}

	@Test
	public void screenIsCreatedOnce() {
		// Kept in an array so that the anonymous callback can increment it.
		int[] created = { 0 };
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				created[0]++;
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		Robolectric.buildActivity(LoginActivity.class).setup();
		// `setup()` runs the full lifecycle, and exactly one creation shows that the login screen
		// does not start or recreate another activity.
		assertEquals(1, created[0]);
	}

	@Test
	public void registersWithTheCodeHandedOut() {
		RegisterActivity a = registerForm(NEW_TEL);
		tap(a, R.id.register);
		waitFor(() -> ShadowToast.showedToast("注册成功"));
		// The new user's id is assigned by the server, so the values are searched by phone and
		// nickname.
		assertTrue(server.users.values().stream().anyMatch(u -> NEW_TEL.equals(u.phone) && "小张".equals(u.nickName)));
		opened(TabActivity.class);
	}

	@Test
	public void registerRefusesIncompleteOrWrongForms() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("手机号码不能为空", tap(a, R.id.huoqu));
		// The code was refused before any request, so the server handed out no code.
		assertTrue(server.codes.isEmpty());
		// Each tap fills in one more field and reveals the next check: name, phone, password,
		// confirmation, match, then code.
		assertEquals("用户名不能为空", tap(a, R.id.register));
		type(a, R.id.username, "小张");
		assertEquals("手机号不能为空", tap(a, R.id.register));
		type(a, R.id.phone, NEW_TEL);
		assertEquals("密码不能为空", tap(a, R.id.register));
		type(a, R.id.password, "abc123");
		assertEquals("确认密码不能为空", tap(a, R.id.register));
		type(a, R.id.password1, "abc124");
		assertEquals("两次密码输入不一致", tap(a, R.id.register));
		type(a, R.id.password1, "abc123");
		// No code has been requested yet, so even an empty code field is refused.
		assertEquals("验证码不正确", tap(a, R.id.register));
		tap(a, R.id.huoqu);
		answered();
		type(a, R.id.again_password, "x" + server.codes.get(NEW_TEL));
		assertEquals("验证码不正确", tap(a, R.id.register));
		// None of the refused attempts reached the server, so only the seed user exists.
		assertEquals(1, server.users.size());

		// Uses the seed user's number, which the server refuses as already registered.
		RegisterActivity taken = registerForm("13900000001");
		tap(taken, R.id.register);
		waitFor(() -> ShadowToast.showedToast("该手机号已注册"));
		assertEquals(1, server.users.size());
		// Neither form opened another screen.
		assertNull(next());
	}

	private LoginActivity login(String tel, String psw, boolean remember) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.phone, tel);
		type(a, R.id.password, psw);
		((CheckBox) a.findViewById(R.id.login_check)).setChecked(remember);
		tap(a, R.id.login_in);
		return a;
	}

	@Test
	public void logsInAndRemembersWhenChecked() {
		LoginActivity a = login("13900000001", "123456", true);
		// This toast is the last sign the test waits for before checking that login has completed.
		waitFor(() -> ShadowToast.showedToast("推送设置成功！"));
		assertEquals(1, Data.login);
		assertEquals("1", Data.userId);
		assertTrue(a.isFinishing());
		// A fresh login screen shows the saved number and password because the box was checked.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13900000001", text(again, R.id.phone));
		assertEquals("123456", text(again, R.id.password));

		// Reset so that the next assertion proves the second login set the flag again.
		Data.login = 0;
		LoginActivity b = login("13900000001", "123456", false);
		waitFor(b::isFinishing);
		assertEquals(1, Data.login);
		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Logging in with the box unchecked leaves a fresh screen with both fields empty.
		assertEquals("", text(third, R.id.phone) + text(third, R.id.password));
	}

	@Test
	public void loginRefusesBlankFieldsAndWrongPassword() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("电话号码不能为空", tap(a, R.id.login_in));
		type(a, R.id.phone, "13900000001");
		assertEquals("密码不能为空", tap(a, R.id.login_in));
		type(a, R.id.password, "654321");
		// Cleared so that `awaitToast` returns the server's answer and not the earlier
		// blank-password toast.
		ShadowToast.reset();
		tap(a, R.id.login_in);
		assertEquals("密码错误", awaitToast());
		assertEquals(0, Data.login);
		assertFalse(a.isFinishing());
	}

	private UpdateActivity updateScreen() {
		loggedIn();
		TabActivity tab = launch().get();
		tab.findViewById(R.id.home_personal_rb).performClick();
		// Waits until the personal page has loaded the user's number into `Data.userTel`.
		waitFor(() -> "13900000001".equals(Data.userTel));
		tab.findViewById(R.id.update).performClick();
		// Builds the change screen from the intent the personal page started, so its "userTel"
		// extra carries over.
		return Robolectric.buildActivity(UpdateActivity.class, next()).setup().get();
	}

	@Test
	public void changesThePhoneWithTheCodeSent() {
		UpdateActivity a = updateScreen();
		assertEquals("13900000001", text(a, R.id.this_phone));
		type(a, R.id.after_phone, NEW_TEL);
		tap(a, R.id.send);
		answered();
		type(a, R.id.code, server.codes.get(NEW_TEL));
		tap(a, R.id.update);
		waitFor(a::isFinishing);
		// After the screen finishes, the latest toast is the server's success message.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(NEW_TEL, server.users.get("1").phone);
		assertEquals(NEW_TEL, Data.userTel);
	}

	@Test
	public void changePhoneRefusesBlankPhoneAndWrongCode() {
		UpdateActivity a = updateScreen();
		assertEquals("手机号码不能为空", tap(a, R.id.send));
		assertEquals("手机号不能为空", tap(a, R.id.update));
		type(a, R.id.after_phone, NEW_TEL);
		// No code has been requested yet, so `codes` is empty and update is refused locally.
		assertEquals("验证码不正确", tap(a, R.id.update));
		tap(a, R.id.send);
		answered();
		type(a, R.id.code, "x" + server.codes.get(NEW_TEL));
		assertEquals("验证码不正确", tap(a, R.id.update));
		assertEquals("13900000001", server.users.get("1").phone);
		// Both refusals left the server's number unchanged and kept the screen open.
		assertFalse(a.isFinishing());
		// From here every request fails. The code from the earlier successful send is still held,
		// so the correct code passes the local check and only the edit request fails.
		offline();
		ShadowToast.reset();
		tap(a, R.id.send);
		assertEquals("请求失败", awaitToast());
		type(a, R.id.code, server.codes.get(NEW_TEL));
		tap(a, R.id.update);
		assertEquals("请求失败", awaitToast());
	}
}
