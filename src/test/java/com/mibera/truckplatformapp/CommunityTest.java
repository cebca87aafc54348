/*
 * Tests the community tab end to end: feed paging, pull refresh, search, post details, replies and
 * new posts. It uses the list helpers from `MyPostsTest`. `community()` launches `TabActivity` and
 * switches to the community tab. It then waits until the fragment in `home_layout` is a
 * `Community`. `fragment()` reads the fragment through `tab`, which `details()` overwrites. Server
 * state is changed directly through `server` to drive each case, and failures are produced with
 * `offline()`.
 */
package com.mibera.truckplatformapp;

import static com.mibera.truckplatformapp.MyPostsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.mibera.huoche.fragment.Community;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import truckserver.TruckServer;

public class CommunityTest extends AppTestBase {
	/**
	 * Holds whichever activity was built last; `fragment()` is only meaningful while it is the tab
	 * screen.
	 */
	private Activity tab;
	private ActivityController<TabActivity> tabs;

	private View community() {
		tabs = launch();
		tab = tabs.get();
		// Clears toasts raised during launch so that later `awaitToast` calls see only the
		// community tab's own toasts.
		ShadowToast.reset();
		tab.findViewById(R.id.home_community_rb).performClick();
		waitFor(() -> fragment() instanceof Community);
		return fragment().getView();
	}

	private android.support.v4.app.Fragment fragment() {
		return ((TabActivity) tab).getSupportFragmentManager().findFragmentById(R.id.home_layout);
	}

	private ListView feed() {
		ListView lv = community().findViewById(R.id.listview);
		// Waits until the first page has produced at least one row.
		waitFor(() -> rows(lv) > 0);
		return lv;
	}

	@Test
	public void feedPagesAndPullRefresh() {
		ListView lv = feed();
		// Pages the 12 seed posts to the end, leaving load-more hidden, and the steps below check
		// that a refresh reopens it.
		pageToEnd(lv);
		addPost(server, "新帖");
		pull(lv);
		waitFor(() -> rows(lv) > 0 && "新帖".equals(post(lv, 0)));
		// The refresh reloads only the first page of 10, with the added post first; load-more then
		// reaches all 13 posts.
		assertEquals(10, rows(lv));
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(lv) == 13);
	}

	@Test
	public void pullRefreshRecoversFromFailedLoads() {
		// Set before the tab opens, so the very first feed load already fails.
		offline();
		ListView lv = community().findViewById(R.id.listview);
		assertEquals("请检查网络", awaitToast());
		pull(lv);
		assertEquals("请检查网络", awaitToast());
		online();
		pull(lv);
		waitFor(() -> rows(lv) == 10);
	}

	@Test
	public void postsWithFourPicturesShowTheFirstThree() {
		addPost(server, "四张图");
		// Gives the just-added post, which the test expects to lead both lists, four pictures.
		server.posts.get(server.posts.size() - 1).pics.addAll(List.of("red", "green", "red", "green"));
		loggedIn();
		ListView feed = feed();
		ListView mine = Robolectric.buildActivity(MyPostActivity.class).setup().get().findViewById(R.id.listview);
		waitFor(() -> rows(mine) > 0);
		for (ListView lv : List.of(feed, mine)) {
			assertEquals("四张图", post(lv, 0));
			for (int id : new int[] { R.id.postingimg1, R.id.postingimg2, R.id.postingimg3 }) {
				// Child 1 is the first post row, as child 0 is the list's header; all three
				// picture slots must be visible.
				assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(id).getVisibility());
			}
		}
	}

	@Test
	public void searchShowsMatchesOrTheServersRefusal() {
		ListView lv = feed();
		EditText box = lv.getRootView().findViewById(R.id.searchEdit);
		box.setText("不存在的词");
		// The search runs from the keyboard's search action, not from a button.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("没有找到相关帖子", awaitToast());
		// A search with no match toasts the server's message and leaves the 10 feed rows in place.
		assertEquals(10, rows(lv));
		box.setText("轮胎");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(lv) == 1);
		assertEquals("货车轮胎多久换一次比较合适？", post(lv, 0));
		// A matching search clears the box and hides load-more, since the results are a single
		// list.
		assertEquals("", box.getText().toString());
		View more = lv.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.GONE, more.getVisibility());
		// Cycling the activity reloads the normal feed, showing the pull header again and letting
		// load-more fetch the remaining 2 rows.
		tabs.pause().stop().restart().start().resume();
		waitFor(() -> rows(lv) == 10);
		assertEquals(View.VISIBLE, lv.findViewById(R.id.xlistview_header_content).getVisibility());
		more.performClick();
		waitFor(() -> rows(lv) == 12);
	}

	@Test
	public void returningToFeedReloadsFirstPageOnly() {
		ListView lv = feed();
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(lv) == 12);
		addPost(server, "新帖");
		tabs.pause().stop().restart().start().resume();
		waitFor(() -> "新帖".equals(post(lv, 0)));
		// Returning to the tab reloads just the first page: 10 rows, led by the new post, even
		// though 12 were shown before.
		assertEquals(10, rows(lv));
	}

	@Test
	public void refusalsAndFailuresAreToasted() {
		// An unknown post id gets the server's refusal toasted.
		details("99");
		assertEquals("帖子不存在", awaitToast());
		offline();
		loggedIn();
		Robolectric.buildActivity(MyPostActivity.class).setup();
		assertEquals("请求失败", awaitToast());
		details("3");
		assertEquals("请求失败", awaitToast());
		Activity a = Robolectric.buildActivity(PostingActivity.class).setup().get();
		((EditText) a.findViewById(R.id.content)).setText("x");
		a.findViewById(R.id.right_text).performClick();
		assertEquals("请求失败", awaitToast());
		// A failed post keeps the posting screen open so the text is not lost.
		assertFalse(a.isFinishing());
		community();
		// When a request fails, the community tab toasts its own network message instead of
		// "请求失败".
		assertEquals("请检查网络", awaitToast());
	}

	@Test
	public void rowOpensPostAndPencilNeedsLogin() {
		ListView lv = feed();
		lv.getChildAt(1).findViewById(R.id.ly).performClick();
		Intent i = next();
		assertEquals(CardDetailsActivity.class.getName(), i.getComponent().getClassName());
		// The first row is the newest seed post, with id "12".
		assertEquals("12", i.getStringExtra("PostId"));
		View pencil = fragment().getView().findViewById(R.id.rightimg);
		pencil.performClick();
		// When not logged in, the pencil leads to the login screen; after logging in it opens the
		// posting screen.
		opened(LoginActivity.class);
		loggedIn();
		pencil.performClick();
		opened(PostingActivity.class);
	}

	@Test
	public void noNetworkShowsNoWifiView() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the tab shows its no-network view and hides the content.
		shadowOf(cm).setActiveNetworkInfo(null);
		View v = community();
		assertEquals(View.VISIBLE, v.findViewById(R.id.nowifi).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ly_content).getVisibility());
	}

	private Activity details(String id) {
		// Stores the details activity in `tab` so that callers can use it.
		tab = Robolectric.buildActivity(CardDetailsActivity.class, new Intent().putExtra("PostId", id)).setup().get();
		return tab;
	}

	@Test
	public void detailsShowPostPicturesAndReplies() {
		View v = details("3").getWindow().getDecorView();
		ListView lv = v.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("老王", text(v, R.id.nickname));
		assertEquals("刚提的新车，晒两张照片给大家看看。", text(v, R.id.community_content));
		assertEquals(View.VISIBLE, v.findViewById(R.id.carddetails_img1).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.carddetails_img2).getVisibility());
		// Post 3 has two pictures, so the third image slot is hidden.
		assertEquals(View.GONE, v.findViewById(R.id.carddetails_img3).getVisibility());
		assertEquals(2, lv.getCount());
		// Its first reply carries a face code, which must be drawn as an image span.
		assertFace(lv.getChildAt(0).findViewById(R.id.reply_content));
	}

	@Test
	public void replyNeedsLoginAndTextThenReloads() {
		Activity a = details("3");
		ListView lv = a.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		EditText box = a.findViewById(R.id.reply);
		View send = a.findViewById(R.id.send);
		box.setText("好");
		send.performClick();
		// An unauthenticated reply goes to the login screen instead of being sent.
		opened(LoginActivity.class);
		loggedIn();
		// Whitespace alone counts as empty.
		box.setText(" ");
		send.performClick();
		assertEquals("回复内容不能为空", awaitToast());
		box.setText("多少钱买的？");
		send.performClick();
		assertEquals("回复成功", awaitToast());
		waitFor(() -> lv.getCount() == 3);
		TruckServer.Reply r = server.replies.get(2);
		// The reply is stored as the third reply (index 2), with the post id, the logged-in user's
		// id and the text.
		assertEquals("3 1 多少钱买的？", r.postId + " " + r.userId + " " + r.content);
		// After a successful reply, the box is cleared and the list reloads with 3 replies.
		assertEquals("", box.getText().toString());
	}

	@Test
	public void newPostIsStoredAndLeadsTheFeed() {
		loggedIn();
		Activity a = Robolectric.buildActivity(PostingActivity.class).setup().get();
		EditText box = a.findViewById(R.id.content);
		View send = a.findViewById(R.id.right_text);
		box.setText("  ");
		send.performClick();
		assertEquals("内容不能为空", awaitToast());
		box.setText("今天装货顺利");
		send.performClick();
		assertEquals("发帖成功", awaitToast());
		assertTrue(a.isFinishing());
		// The 12 seed posts sit at indices 0 to 11, so the new post is index 12.
		TruckServer.Post p = server.posts.get(12);
		assertEquals("1 今天装货顺利", p.userId + " " + p.content);
		assertEquals("今天装货顺利", post(feed(), 0));
	}
}
