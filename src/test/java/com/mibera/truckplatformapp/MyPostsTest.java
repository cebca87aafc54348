/*
 * Tests the My posts and My replies lists and the row adapters. It also provides static list
 * helpers that `CommunityTest` imports: `rows`, `post`, `pull`, `spinning`, `addPost`, `pageToEnd`
 * and `assertFace`. `open` logs in the seed user, builds the activity and waits for the first
 * rows. The paging tests check a first page of 10, then the last 2, then a "no more" toast with
 * the footer hidden. The refresh tests alternate `offline()` and `online()` and clear server lists
 * to cover failed and empty answers.
 */
package com.mibera.truckplatformapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibera.huoceh.bean.MyProduct;
import com.mibera.huoceh.bean.PostList;
import com.mibera.huoceh.bean.Reply;
import com.mibera.huoceh.bean.UserPost;
import com.mibera.huoche.adapter.CardDetailsAdapter;
import com.mibera.huoche.adapter.MyReturnAdapter;
import com.mibera.huoche.adapter.RepaymentAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import truckserver.TruckServer;

public class MyPostsTest extends AppTestBase {

	static int rows(ListView lv) {
		// Counts data rows only. For example, an adapter count of 12 with one header and one
		// footer gives 10, and a list with no adapter yet gives 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static String post(ListView lv, int i) {
		// Skips header views so that index 0 is the first post.
		return ((PostList) lv.getItemAtPosition(lv.getHeaderViewsCount() + i)).PostContent;
	}

	static void pull(ListView lv) {
		// A pull only refreshes from the top, so the list is scrolled there first.
		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 60, 200, 700 };
		// Five events in all: DOWN at y 10, MOVE to 60, 200 and 700, then UP reusing the last y of
		// 700, for a drag far enough to release into a refresh.
		for (int i = 0; i <= ys.length; i++) {
			int a = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t, a, 50, ys[Math.min(i, ys.length - 1)], 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	static boolean spinning(ListView lv) {
		// The header progress bar is visible only while a refresh is in progress.
		return lv.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE;
	}

	static void addPost(TruckServer server, String text) {
		TruckServer.Post p = new TruckServer.Post();
		p.id = "13";
		p.userId = "1";
		p.content = text;
		// Its time is later than the seed posts', and the tests expect it to lead the lists.
		p.time = "2099-01-01 00:00:00";
		server.posts.add(p);
	}

	private ListView open(Class<? extends Activity> cls) {
		// Logs in first, because both lists belong to the logged-in user.
		loggedIn();
		ListView lv = Robolectric.buildActivity(cls).setup().get().findViewById(R.id.listview);
		waitFor(() -> rows(lv) > 0);
		return lv;
	}

	@Test
	public void myPostsLoadPageByPageToTheEnd() {
		ListView lv = open(MyPostActivity.class);
		// Child 1 is the first post row, after the header.
		lv.getChildAt(1).performClick();
		Intent i = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		assertEquals(CardDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("12", i.getStringExtra("PostId"));
		pageToEnd(lv);
	}

	/**
	 * With 12 posts, the first page holds 10, one load-more adds 2, and a second finds nothing,
	 * toasts and hides the footer.
	 */
	static void pageToEnd(ListView lv) {
		assertEquals(10, rows(lv));
		View more = lv.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		waitFor(() -> rows(lv) == 12);
		more.performClick();
		assertEquals("暂无更多信息", awaitToast());
		assertEquals(12, rows(lv));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void myPostsPullRefreshReloadsFirstPageOnce() {
		ListView lv = open(MyPostActivity.class);
		addPost(server, "新帖");
		pull(lv);
		waitFor(() -> rows(lv) > 0 && "新帖".equals(post(lv, 0)));
		// The refresh brings back only the first page of 10, led by the new post, and load-more
		// then fetches the other 3.
		assertEquals(10, rows(lv));
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(lv) == 13);
	}

	@Test
	public void refreshReopensLoadMoreAndStopsOnFailureOrNoRows() {
		for (Class<? extends Activity> cls : List.of(MyPostActivity.class, MyReturnActivity.class)) {
			ListView lv = open(cls);
			int n = rows(lv);
			View more = lv.findViewById(R.id.xlistview_footer_content);
			// A failed refresh must toast, stop the spinner and keep load-more hidden.
			offline();
			pull(lv);
			assertEquals("请求失败", awaitToast());
			assertFalse(spinning(lv));
			assertEquals(View.GONE, more.getVisibility());
			online();
			pull(lv);
			waitFor(() -> rows(lv) == n);
			// A successful refresh restores the same row count and shows load-more again.
			assertEquals(View.VISIBLE, more.getVisibility());
			(cls == MyPostActivity.class ? server.posts : server.replies).clear();
			// After the server list is emptied, the refresh gets no rows, toasts "no more" and
			// leaves an empty list.
			pull(lv);
			assertEquals("暂无更多信息", awaitToast());
			assertFalse(spinning(lv));
			assertEquals(0, rows(lv));
		}
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnFields() {
		Context app = RuntimeEnvironment.getApplication();
		Reply reply = new Reply();
		reply.nickName = "老王";
		reply.ReplyTime = "2026-11-05 10:00:00";
		reply.ReplyContent = "好车";
		reply.PostContent = "刚提的新车";
		MyReturnAdapter mine = new MyReturnAdapter(app, Arrays.asList(new Reply(), reply, new Reply()));
		// Each view is filled for a full item and then reused for an empty one, so any field that
		// is not reset would keep the old text.
		View v = mine.getView(1, mine.getView(0, null, null), null);
		assertEquals(View.VISIBLE, v.findViewById(R.id.reply_content).getVisibility());
		v = mine.getView(2, v, null);
		assertEquals("", text(v, R.id.reply_name) + text(v, R.id.reply_date) + text(v, R.id.community_content));

		UserPost post = new UserPost();
		post.nickName = "老王";
		post.ReplyTime = "2026-11-05 10:00:00";
		post.ReplyContent = "好车";
		CardDetailsAdapter details = new CardDetailsAdapter(app, Arrays.asList(post, new UserPost()));
		v = details.getView(0, null, null);
		((ImageView) v.findViewById(R.id.reply_headimg)).setImageResource(R.drawable.icon_open); // a loaded avatar
		v = details.getView(1, v, null);
		assertEquals("", text(v, R.id.reply_name) + text(v, R.id.reply_date) + text(v, R.id.reply_content));
		assertNull(((ImageView) v.findViewById(R.id.reply_headimg)).getDrawable());

		MyProduct product = new MyProduct();
		// Every field is set to "1" so that any leftover value shows up in the empty row.
		product.ProName = product.AllPaid = product.ThisMoney = product.Expiratetime = product.LastMoney = product.NeedTime = "1";
		RepaymentAdapter plan = new RepaymentAdapter(app, Arrays.asList(product, new MyProduct()));
		v = plan.getView(1, plan.getView(0, null, null), null);
		for (int id : new int[] { R.id.carname, R.id.carprice, R.id.themonth_price, R.id.repayment_date, R.id.last_money, R.id.need_month }) {
			assertEquals("", text(v, id));
		}
	}

	/**
	 * Expects exactly one image span covering the 6 characters of "[f001]" and nothing else.
	 */
	static void assertFace(TextView tv) {
		Spanned s = (Spanned) tv.getText();
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(s.toString().indexOf("[f001]"), s.getSpanStart(spans[0]));
		assertEquals(s.toString().indexOf("[f001]") + 6, s.getSpanEnd(spans[0]));
	}

	@Test
	public void myRepliesListRepliesWithTheirPosts() {
		ListView lv = open(MyReturnActivity.class);
		// The seed user has 2 replies; the second reply shows its post's text and picture, and its
		// face code is drawn as an image.
		assertEquals(2, rows(lv));
		View face = lv.getChildAt(2);
		assertEquals("回复:  颜色挺精神的，落地多少钱？", text(lv.getChildAt(1), R.id.reply_content));
		assertEquals("回复:  好车[f001]", text(face, R.id.reply_content));
		assertEquals("刚提的新车，晒两张照片给大家看看。", text(face, R.id.community_content));
		assertEquals(View.VISIBLE, face.findViewById(R.id.community_img).getVisibility());
		assertFace(face.findViewById(R.id.reply_content));
	}
}
