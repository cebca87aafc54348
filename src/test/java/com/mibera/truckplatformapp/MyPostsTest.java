package com.mibera.truckplatformapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibera.huoceh.bean.PostList;

import org.junit.Test;
import org.robolectric.Robolectric;

import truckserver.TruckServer;

public class MyPostsTest extends AppTestBase {

	static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static String post(ListView lv, int i) {
		return ((PostList) lv.getItemAtPosition(lv.getHeaderViewsCount() + i)).PostContent;
	}

	static void pull(ListView lv) {
		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 60, 200, 700 };
		for (int i = 0; i <= ys.length; i++) {
			int a = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t, a, 50, ys[Math.min(i, ys.length - 1)], 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	static void addPost(TruckServer server, String text) {
		TruckServer.Post p = new TruckServer.Post();
		p.id = "13";
		p.userId = "1";
		p.content = text;
		p.time = "2099-01-01 00:00:00";
		server.posts.add(p);
	}

	private ListView open(Class<? extends Activity> cls) {
		loggedIn();
		ListView lv = Robolectric.buildActivity(cls).setup().get().findViewById(R.id.listview);
		waitFor(() -> rows(lv) > 0);
		return lv;
	}

	@Test
	public void myPostsLoadPageByPageToTheEnd() {
		ListView lv = open(MyPostActivity.class);
		lv.getChildAt(1).performClick();
		Intent i = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		assertEquals(CardDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("12", i.getStringExtra("PostId"));
		pageToEnd(lv);
	}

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
		assertEquals(10, rows(lv));
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(lv) == 13);
	}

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
		assertEquals(2, rows(lv));
		View face = lv.getChildAt(2);
		assertEquals("回复:  颜色挺精神的，落地多少钱？", text(lv.getChildAt(1), R.id.reply_content));
		assertEquals("回复:  好车[f001]", text(face, R.id.reply_content));
		assertEquals("刚提的新车，晒两张照片给大家看看。", text(face, R.id.community_content));
		assertEquals(View.VISIBLE, face.findViewById(R.id.community_img).getVisibility());
		assertFace(face.findViewById(R.id.reply_content));
	}
}
