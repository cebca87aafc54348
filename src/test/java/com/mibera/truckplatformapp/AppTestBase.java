package com.mibera.truckplatformapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibera.huoceh.bean.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import truckserver.TruckServer;

/** Starts the backend stand-in for each test and points the app's host at it, as AppStart does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected TruckServer server;

	@Before
	public void startServer() {
		server = TruckServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		online();
		Data.login = 0;
		Data.userId = null;
		Data.headurl = null;
		Data.userName = null;
		Data.userTel = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Sends the app's requests to a closed port, so that each one fails as with no network. */
	protected static void offline() {
		System.setProperty("http.proxyPort", "1");
	}

	protected void online() {
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Idles the main looper until the condition holds, as the answers come in from other threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next toast and returns its text. */
	public static String awaitToast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** The launcher once its home page has had its answer, so that switching tabs races no request. */
	protected static ActivityController<TabActivity> launch() {
		ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
		answered();
		return tab;
	}

	/** Waits until the screen's wait dialog is gone: its request has had its answer. */
	protected static void answered() {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The next activity the app started; null when none. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity the app started, checked to be of this class. */
	public static Intent opened(Class<?> cls) {
		Intent intent = next();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Logs in the seed user as LoginActivity leaves it. */
	protected void loggedIn() {
		Data.login = 1;
		Data.userId = "1";
	}

	/** The texts a screen shows, in view order. */
	public static List<String> shownTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
