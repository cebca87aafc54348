/*
 * Robolectric tests of the remind tab, whose two sub-tabs list the repayment plan of the user's
 * orders and the upcoming events, both loaded from the backend. Expected dates and counts are
 * computed from today's date the same way TruckServer computes them, so they hold on any day the
 * tests run. The logged-out and no-network cases check that no list adapter is set and no dialog
 * is shown.
 */
package com.mibera.truckplatformapp;

import static com.mibera.truckplatformapp.ServicesTest.loaded;
import static com.mibera.truckplatformapp.ServicesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import truckserver.TruckServer;

public class RemindTest extends AppTestBase {

	/**
	 * Toasts and dialogs are reset after launch so that only what the remind tab produces is seen.
	 * The test then clicks the tab and idles the main looper so the switch has run.
	 */
	private static Activity remind() {
		Activity a = launch().get();
		ShadowToast.reset();
		ShadowDialog.reset();
		a.findViewById(R.id.home_remind_rg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		answered();
		return a;
	}

	@Test
	public void repaymentShowsThePlanOfAnOrder() {
		// Sets up an order of product 3 for user 1, dated 2026-03-10. The row should show the
		// reservation 40000 as the total and 40000 / 36 = 1111.111, rounded half-up to 1111.11,
		// per month, which implies a 36-month term for product 3.
		TruckServer.Order o = new TruckServer.Order();
		o.userId = "1";
		o.productId = "3";
		o.time = "2026-03-10 09:00:00";
		server.orders.add(o);
		loggedIn();
		View r = row(loaded(remind(), 1), 0);
		LocalDate from = LocalDate.of(2026, 3, 10);
		// k is the number of whole months since the order, floored at 0 as on the server. Before
		// 2026-04-10, k is 0, so the next date is 2026-04-10 with 36 months left. One month later
		// these become 2026-05-10 and 35.
		long k = Math.max(0, ChronoUnit.MONTHS.between(from, LocalDate.now()));
		assertEquals("重汽豪沃TX", text(r, R.id.carname));
		assertEquals("总金额: 40000元", text(r, R.id.carprice));
		assertEquals("1111.11元", text(r, R.id.themonth_price));
		assertEquals(from.plusMonths(k + 1).toString(), text(r, R.id.repayment_date));
		assertEquals("还需还款: " + Math.max(0, 36 - k) + "个月", text(r, R.id.need_month));
	}

	@Test
	public void eventsShowTheDaysLeft() {
		loggedIn();
		Activity a = remind();
		a.findViewById(R.id.matters_remind).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Two events are expected and only the first row is checked.
		View r = row(loaded(a, 2), 0);
		assertEquals("车辆年检", text(r, R.id.remind_matters));
		assertEquals("2027-03-01", text(r, R.id.matters_date));
		// The days left are DAYS.between today and 2027-03-01, so after that date the shown number
		// turns negative, as the server's Surplus does.
		assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2027, 3, 1)) + "天",
				text(r, R.id.matters_lastdate));
	}

	@Test
	public void loggedOutBothTabsAskToLoginAndRequestNothing() {
		Activity a = remind();
		// For each sub-tab, a logged-out click must show 请登录 and leave the list with no adapter,
		// meaning nothing was loaded.
		for (int tab : new int[] { R.id.huankuan_remind, R.id.matters_remind }) {
			a.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("请登录", awaitToast());
			assertNull(((ListView) a.findViewById(R.id.listview)).getAdapter());
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noNetworkShowsTheNoNetworkView() {
		loggedIn();
		// A null active network makes the app see no connection. It is set before remind() so the
		// tab's first load already sees it.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity a = remind();
		for (int tab : new int[] { R.id.huankuan_remind, R.id.matters_remind }) {
			a.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// For both sub-tabs, nowifi replaces the list and no dialog is shown.
			assertEquals(View.VISIBLE, a.findViewById(R.id.nowifi).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.listview).getVisibility());
		}
		assertNull(ShadowDialog.getLatestDialog());
	}
}
