/*
 * Home-page carousel: setImagesUrlClick builds one remote image page and one indicator dot per
 * URL, and a handler moves to the next page every three seconds. Tapping a page opens the product
 * detail screen with the matching PictureList's id and title. The turn runnable posts itself again
 * each time it runs, so it keeps going until onDetachedFromWindow removes it.
 */
package com.mibera.huoche.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibera.huoceh.bean.PictureList;
import com.mibera.truckplatformapp.R;
import com.mibera.truckplatformapp.ServiceDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：每个地址一页，自动翻页，点击打开对应产品
 */
public class Kanner extends FrameLayout {
	private static final int DELAY = 3000; // 翻页间隔
	private ViewPager vp;
	private LinearLayout ll_dot;
	private List<View> views = new ArrayList<View>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	private Handler handler = new Handler();
	/**
	 * Runs on the main thread, and with zero or one page it only reposts itself.
	 */
	private Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (views.size() > 1) {
				// The modulo wraps the last page back to the first, e.g. with 3 pages index 2 goes
				// to 0.
				vp.setCurrentItem((vp.getCurrentItem() + 1) % views.size());
			}
			handler.postDelayed(this, DELAY);
		}
	};

	public Kanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.kanner_layout, this);
		vp = findViewById(R.id.vp);
		ll_dot = findViewById(R.id.ll_dot);
	}

	/**
	 * pictureList must hold at least urls.length items, since get(i) is called for each URL.
	 * Calling this again replaces all pages and dots.
	 */
	public void setImagesUrlClick(String[] urls, final List<PictureList> pictureList) {
		views.clear();
		dots.clear();
		ll_dot.removeAllViews();
		for (int i = 0; i < urls.length; i++) {
			// Final copy so the click listener for this page keeps its own picture.
			final PictureList picture = pictureList.get(i);
			RemoteImageView iv = new RemoteImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageUrl(urls[i]);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ServiceDetailsActivity.class);
					intent.putExtra("ProId", picture.ProId);
					intent.putExtra("title", picture.ProTitle);
					getContext().startActivity(intent);
				}
			});
			views.add(iv);
			ImageView dot = new ImageView(getContext());
			dot.setPadding(5, 0, 5, 0);
			ll_dot.addView(dot);
			dots.add(dot);
		}
		vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view is itself the key object, which is why isViewFromObject compares
				// by identity.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// Highlights the first dot, since onPageSelected is not called for the starting page.
		showDot(0);
		// Removing first keeps repeated calls from stacking two timers and turning pages twice as
		// fast.
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, DELAY);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-posting timer so it doesn't keep running after the view leaves the
		// window.
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}
}
