/*
 * ListView with a pull-down header and a pull-up or tap footer, driven entirely from onTouchEvent.
 * Dragging at the top grows the header's container height. Releasing past the content height sets
 * refreshing and calls onRefresh, and the caller ends it with stopRefresh. Dragging at the bottom
 * adds bottom padding to the footer. Releasing past 50 px, or tapping the footer, calls onLoadMore
 * once, and stopLoadMore ends it. lastY carries the previous finger position between MOVE events.
 */
package com.mibera.huoche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibera.truckplatformapp.R;

/**
 * 下拉刷新、上拉加载的列表：顶部下拉并在超过头部高度时松开调用 onRefresh；
 * 点击底部或在底部继续上拉调用 onLoadMore。
 */
public class XListView extends ListView {
	/**
	 * Finger movement is divided by this, e.g. an 18 px drag changes the header by 10 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 拉动的阻尼
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此距离松开即加载

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener listener;
	/**
	 * -1 means no gesture is being tracked; it is reset on UP and CANCEL.
	 */
	private float lastY = -1;

	private LinearLayout header;
	private LinearLayout headerContainer; // 可见高度随下拉变化
	private View headerContent;
	private ImageView headerArrow;
	private View headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	private boolean pullRefreshEnabled = true;
	private boolean refreshing = false;

	private LinearLayout footer;
	private View footerContent;
	private View footerProgress;
	private TextView footerHint;
	private boolean pullLoadEnabled;
	private boolean loading = false;
	private boolean footerAdded = false;
	private int footerPull = 0; // 上拉的距离
	private int footerPadding;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		header = new LinearLayout(context);
		// The container starts at height 0, so the header is collapsed; its layout height is the
		// visible height.
		header.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);

		footer = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Base padding is saved so the pull distance is added on top of it rather than replacing
		// it.
		footerPadding = footerContent.getPaddingBottom();
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Loading more stays off until the caller enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在最后
		if (!footerAdded) {
			// The flag keeps repeated setAdapter calls from adding the footer twice.
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		// INVISIBLE rather than GONE keeps the header content's space in the layout.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (enable) {
			// Enabling also clears any loading state, so the footer returns to its normal hint.
			loading = false;
			footerContent.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		// The guard makes calling this with no refresh running do nothing.
		if (refreshing) {
			refreshing = false;
			resetHeader();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgress.setVisibility(View.GONE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	private int visibleHeight() {
		// Read from layout params, not the measured height, so it reflects the last value set
		// before the next layout pass.
		return headerContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		// Clamped at 0, so pushing up past collapsed just keeps the header closed.
		lp.height = Math.max(0, height);
		headerContainer.setLayoutParams(lp);
	}

	private void resetHeader() {
		setVisibleHeight(0);
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
	}

	private void startLoadMore() {
		// The guard stops a tap and a pull from both firing onLoadMore while a load is running.
		if (!pullLoadEnabled || loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setFooterPull(int pull) {
		// Clamped at 0 for the same reason as the header height.
		footerPull = Math.max(0, pull);
		footerContent.setPadding(footerContent.getPaddingLeft(), footerContent.getPaddingTop(),
				footerContent.getPaddingRight(), footerPadding + footerPull);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the first event seen is a MOVE, this start makes its delta 0 instead of a jump from
		// -1.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Applies only at the top of the list. When the header is already open, an upward move
			// shrinks it before the list scrolls.
			if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
					&& (visibleHeight() > 0 || deltaY > 0)) {
				// E.g. header at 0 and a 90 px downward move give a height of 50.
				setVisibleHeight((int) (visibleHeight() + deltaY / OFFSET_RADIO));
				headerHint.setText(visibleHeight() > headerContent.getHeight()
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Consuming the event keeps the list from scrolling while the header is dragged.
				return true;
			}
			// getCount includes the header and footer rows, so this means the footer row is on
			// screen.
			if (pullLoadEnabled && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || deltaY < 0)) {
				// An upward move has a negative delta, so subtracting grows the pull, e.g. a delta
				// of -90 adds 50.
				setFooterPull((int) (footerPull - deltaY / OFFSET_RADIO));
				footerHint.setText(footerPull > PULL_LOAD_MORE_DELTA
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Releasing a header that is open but not refreshing either starts a refresh or
			// collapses it.
			if (visibleHeight() > 0 && !refreshing) {
				if (visibleHeight() > headerContent.getHeight()) {
					refreshing = true;
					// While refreshing, the header holds at exactly its content height until
					// stopRefresh collapses it.
					setVisibleHeight(headerContent.getHeight());
					headerArrow.setVisibility(View.GONE);
					headerProgress.setVisibility(View.VISIBLE);
					headerHint.setText(R.string.xlistview_header_hint_loading);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					resetHeader();
				}
			}
			if (footerPull > 0) {
				// Read before the reset below, which sets footerPull back to 0.
				boolean load = footerPull > PULL_LOAD_MORE_DELTA;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// The ListView still gets every event not consumed above, so normal scrolling and item
		// clicks keep working.
		return super.onTouchEvent(ev);
	}
}
