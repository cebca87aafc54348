/*
 * Robolectric tests of the home tab and the product flow. They cover tab switching, restoring a
 * remembered login, the banner and the first page of products with their new marks, loading more
 * pages, no network, product details and ordering, and the appointment list. RemindTest reuses the
 * static helpers rows, loaded and row to read a ListView's data rows past any header or footer
 * views and to wait for a given row count. Expected titles and ids come from the server's seeded
 * products and banner, and each order is checked by reading server.orders.
 */
package com.mibera.truckplatformapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibera.huoceh.bean.Data;
import com.mibera.huoche.fragment.Community;
import com.mibera.huoche.fragment.Personal;
import com.mibera.huoche.fragment.Remind;
import com.mibera.huoche.fragment.Services;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

public class ServicesTest extends AppTestBase {

	private static TabActivity tabs() {
		return Robolectric.buildActivity(TabActivity.class).setup().get();
	}

	/**
	 * A list with header or footer views wraps its adapter in a HeaderViewListAdapter, whose count
	 * includes those views. Unwrapping leaves only the data rows, so a count of 10 means ten
	 * products.
	 */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * Polls until the listview in a has an adapter holding exactly n data rows, then returns that
	 * list.
	 */
	static ListView loaded(Activity a, int n) {
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> rows(list) != null && rows(list).getCount() == n);
		return list;
	}

	/**
	 * Builds row i fresh from the adapter with no convertView, so the view reflects the adapter's
	 * data at call time.
	 */
	static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	/**
	 * Opens the details screen directly with a ProId extra, the same extra a home row click puts
	 * in its intent.
	 */
	private static Activity details(String proId) {
		return Robolectric.buildActivity(ServiceDetailsActivity.class, new Intent().putExtra("ProId", proId))
				.setup().get();
	}

	/**
	 * Waiting for storeprice to be filled shows the product has loaded before yuyue is tapped. The
	 * helper then waits for the app to start TabActivity.
	 */
	private void order(String proId) {
		Activity d = details(proId);
		waitFor(() -> text(d, R.id.storeprice).length() > 0);
		d.findViewById(R.id.yuyue).performClick();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		opened(TabActivity.class);
	}

	@Test
	public void startShowsHomeAndEachTabShowsItsPage() {
		TabActivity a = tabs();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.home_layout) instanceof Services);
		loaded(a, 10);
		// The four clicks end on home again. Each must put its fragment in home_layout with its
		// title shown, and home must hold ten rows again afterwards.
		int[] tabs = { R.id.home_community_rb, R.id.home_remind_rg, R.id.home_personal_rb, R.id.home_service_rb };
		Class<?>[] pages = { Community.class, Remind.class, Personal.class, Services.class };
		String[] titles = { "社区", "提醒", "个人中心", "首页" };
		for (int i = 0; i < 4; i++) {
			a.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.home_layout);
			assertEquals(pages[i], f.getClass());
			TextView title = f.getView().findViewById(R.id.title);
			assertTrue(title.isShown());
			assertEquals(titles[i], title.getText().toString());
		}
		loaded(a, 10);
	}

	@Test
	public void rememberedLoginIsRestored() {
		// Only the preferences are seeded. The tab must copy them into Data, and since userCount
		// lists the products the user has not opened, row 0 is marked new.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putInt("login", 1).putString("userId", "1").commit();
		ListView list = loaded(tabs(), 10);
		assertEquals(1, Data.login);
		assertEquals("1", Data.userId);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.zuixin).getVisibility());
	}

	@Test
	public void homeShowsBannerFirstPageAndNewMarks() {
		loggedIn();
		// User 1 has opened only product 2, so of the ten rows only the second (i == 1) loses its
		// zuixin mark. This expects product 2 to be second in the seeded list.
		server.opened.put("1", Set.of("2"));
		TabActivity a = tabs();
		ListView list = loaded(a, 10);
		for (int i = 0; i < 10; i++) {
			assertEquals(server.products.get(i).title, text(row(list, i), R.id.name));
			assertEquals(i == 1 ? View.GONE : View.VISIBLE, row(list, i).findViewById(R.id.zuixin).getVisibility());
		}
		ViewPager vp = a.findViewById(R.id.vp);
		// The banner is expected to hold three pictures. Clicking the second opens details for
		// ProId 2, with the banner title as the title extra.
		assertEquals(3, vp.getAdapter().getCount());
		vp.getChildAt(1).performClick();
		Intent i = opened(ServiceDetailsActivity.class);
		assertEquals("2", i.getStringExtra("ProId"));
		assertEquals("东风天龙KL分期优惠", i.getStringExtra("title"));
	}

	@Test
	public void loadMoreAppendsThenStopsAtTheEnd() {
		loggedIn();
		ActivityController<TabActivity> tab = launch();
		ListView list = loaded(tab.get(), 10);
		// The footer view is clicked directly to ask for the next page, without scrolling.
		View more = list.findViewById(R.id.xlistview_footer_content);
		// While offline, the click must show 请检查网络. Back online, it loads page 2, rows 10 to 11 of
		// twelve products, because the server pages by 10.
		offline();
		more.performClick();
		assertEquals("请检查网络", awaitToast());
		online();
		more.performClick();
		loaded(tab.get(), 12);
		assertEquals("江铃威龙HV5", text(row(list, 11), R.id.name));
		// A third page starts at row 20, which is 12 or more, so the server returns nothing. The
		// app shows its own 没有更多信息, not the server's 没有更多产品, and hides the footer.
		more.performClick();
		assertEquals("没有更多信息", awaitToast());
		assertEquals(View.GONE, more.getVisibility());
		// After the lifecycle cycle, the first page reloads and one click must bring 12 rows
		// again. That would fail if the page number kept counting from the earlier loads.
		tab.pause().stop().restart().start().resume();
		loaded(tab.get(), 10);
		more.performClick();
		loaded(tab.get(), 12);
	}

	@Test
	public void noNetworkShowsNoNetworkView() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before the tab starts, so nowifi must show in place of
		// ly_content.
		shadowOf(cm).setActiveNetworkInfo(null);
		TabActivity a = tabs();
		assertEquals(View.VISIBLE, a.findViewById(R.id.nowifi).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ly_content).getVisibility());
	}

	@Test
	public void rowOpensDetailsAndOrderingRecordsTheOrder() {
		loggedIn();
		TabActivity a = tabs();
		// Row 2 holds product 3, and its ly child carries the click that opens details.
		row(loaded(a, 10), 2).findViewById(R.id.ly).performClick();
		Intent i = opened(ServiceDetailsActivity.class);
		assertEquals("3", i.getStringExtra("ProId"));
		assertEquals("重汽豪沃TX", i.getStringExtra("title"));
		// Robolectric only records started activities, so the captured intent is used to build the
		// details screen.
		Activity d = Robolectric.buildActivity(ServiceDetailsActivity.class, i).setup().get();
		waitFor(() -> text(d, R.id.service_craname).length() > 0);
		// The name is the product title plus a fixed suffix. The other three fields show seeded
		// values of product 3 (40000 matches the total seen in RemindTest).
		assertEquals("重汽豪沃TX-方便你的生活", text(d, R.id.service_craname));
		assertEquals("356000", text(d, R.id.storeprice));
		assertEquals("40000", text(d, R.id.yuyueprice));
		assertEquals("中国重汽豪沃TX 8x4自卸车，400马力。", text(d, R.id.html));
		// Ordering returns to TabActivity and adds exactly one order, for user 1 and product 3.
		d.findViewById(R.id.yuyue).performClick();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		opened(TabActivity.class);
		assertEquals(1, server.orders.size());
		assertEquals("1", server.orders.get(0).userId);
		assertEquals("3", server.orders.get(0).productId);
	}

	@Test
	public void orderRefusedLoggedOutOrForUnknownProduct() {
		// When logged out, tapping yuyue starts LoginActivity.
		Activity d = details("3");
		d.findViewById(R.id.yuyue).performClick();
		opened(LoginActivity.class);
		loggedIn();
		ShadowToast.reset();
		// ProId 99 is expected to be unknown. Loading shows the server's 产品不存在, and a later tap
		// shows it again, starts nothing and stores no order.
		Activity u = details("99");
		assertEquals("产品不存在", awaitToast());
		u.findViewById(R.id.yuyue).performClick();
		assertEquals("产品不存在", awaitToast());
		assertEquals(null, shadowOf(u).getNextStartedActivity());
		assertTrue(server.orders.isEmpty());
	}

	@Test
	public void appointmentsListTheOrderedProduct() {
		loggedIn();
		// With no orders yet, the appointments screen shows the server's 暂无预约 failure message.
		Robolectric.buildActivity(AppointmentActivity.class).setup();
		assertEquals("暂无预约", awaitToast());
		order("5");
		// Reaches the appointments screen through the personal tab's yuyue_record entry, then
		// builds it from the captured intent. It must list the one product ordered.
		TabActivity a = launch().get();
		a.findViewById(R.id.home_personal_rb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.yuyue_record).performClick();
		Intent i = opened(AppointmentActivity.class);
		ListView list = loaded(Robolectric.buildActivity(AppointmentActivity.class, i).setup().get(), 1);
		assertEquals("福田欧曼EST", text(row(list, 0), R.id.name));
	}
}
