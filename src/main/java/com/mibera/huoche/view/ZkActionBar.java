/*
 * Title bar view that inflates its own layout into itself and offers setters for the title, a left
 * button and a right button. The right button is either text or an icon, and each right setter
 * shows its own form and hides the other, so the last call wins. Every setter needs the child
 * views found by init, which each constructor runs once.
 */
package com.mibera.huoche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibera.truckplatformapp.R;

/**
 * 
 * @ClassName: ZkActionBar
 * @Description:标题栏
 *
 */
public class ZkActionBar extends FrameLayout {
	private TextView title;// 标题
	private TextView actionbar_left;// 左菜单
	private TextView right_text;// 右菜单文本
	private ImageView right_img;// 右菜单图片

	public ZkActionBar(Context context) {
		super(context);
		init();
	}

	public ZkActionBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZkActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Using this as the root attaches the layout's views as children. The ids below must exist in
	 * action_bar_layout, or the fields stay null and the setters throw.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.action_bar_layout,
				this);
		title = findViewById(R.id.title);
		actionbar_left = findViewById(R.id.actionbar_left);
		right_text = findViewById(R.id.right_text);
		right_img = findViewById(R.id.rightimg);
	}

	public void setTitle(String str) {
		title.setText(str);
	}

	public void setLeftActionButton(OnClickListener listener) {
		actionbar_left.setOnClickListener(listener);
		// Showing the button here means hideLeftActionButton lasts only until the next call to
		// this method.
		actionbar_left.setVisibility(View.VISIBLE);
	}

	public void hideLeftActionButton() {
		actionbar_left.setVisibility(View.GONE);
	}

	public void hideRightActionButton() {
		// Hides both forms, since either one may be the visible one after the right setters run.
		right_text.setVisibility(View.GONE);
		right_img.setVisibility(View.GONE);
	}

	public void setRightIconActionButton(int resId, OnClickListener listener) {
		right_img.setImageResource(resId);
		right_img.setOnClickListener(listener);
		right_img.setVisibility(View.VISIBLE);
		right_text.setVisibility(View.GONE);
	}

	public void setRightTextActionButton(String str, OnClickListener listener) {
		right_text.setText(str);
		right_text.setOnClickListener(listener);
		right_text.setVisibility(View.VISIBLE);
		right_img.setVisibility(View.GONE);
	}
}
