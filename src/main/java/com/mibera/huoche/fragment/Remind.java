/*
 * Reminders screen with two tabs, repayment and matters. Each tab swaps a child fragment into the
 * content container and restyles the tab labels. onStart always returns to the repayment tab with
 * a fresh Repayment fragment. onClick switches tabs. huankuanClick and mattersClick only change
 * the underline and the text colours; the caller replaces the fragment itself.
 */
package com.mibera.huoche.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mibera.huoche.view.ZkActionBar;
import com.mibera.truckplatformapp.R;

/**
 * 提醒页面
 */
public class Remind extends Fragment implements View.OnClickListener {
	@ViewInject(R.id.actionbar)
	ZkActionBar actionBar;
	/** 还款提醒、事务提醒 **/
	@ViewInject(R.id.huankuan_remind)
	private TextView huankuan;
	@ViewInject(R.id.matters_remind)
	private TextView matters;
	/** 下划线 **/
	@ViewInject(R.id.xian1)
	private TextView xian1;
	@ViewInject(R.id.xian2)
	private TextView xian2;
	/** 布局替换内容 **/
	@ViewInject(R.id.content)
	private LinearLayout content;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.remind_main, null);
		ViewUtils.inject(this, view);
		initActionbar();
		return view;
	}

	@Override
	public void onStart() {
		// The listeners are set on every start, which is harmless because setting one replaces the
		// previous listener.
		huankuan.setOnClickListener(this);
		matters.setOnClickListener(this);
		huankuanClick();
		// A new Repayment instance loads its data in onCreateView, so every start and every tap on
		// this tab fetches the repayment list again. The child fragment manager keeps the nested
		// fragment owned by this one.
		getChildFragmentManager().beginTransaction().replace(R.id.content, new Repayment()).commit();
		super.onStart();
	}
	
	/**
	 * 初始化 actionbar
	 */
	private void initActionbar() {
		actionBar.setTitle("提醒");
		actionBar.hideLeftActionButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huankuan_remind:
			huankuanClick();
			getChildFragmentManager().beginTransaction().replace(R.id.content, new Repayment()).commit();
			break;
		case R.id.matters_remind:
			mattersClick();
			getChildFragmentManager().beginTransaction().replace(R.id.content, new Matters()).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Selects the repayment tab: its underline is shown, the other is hidden, and it gets the
	 * highlight colour while the other label turns grey.
	 */
	public void huankuanClick() {
		xian1.setVisibility(View.VISIBLE);
		xian2.setVisibility(View.GONE);
		huankuan.setTextColor(getResources().getColor(R.color.tabbar_color));
		matters.setTextColor(getResources().getColor(R.color.huise));
	}

	public void mattersClick() {
		xian2.setVisibility(View.VISIBLE);
		xian1.setVisibility(View.GONE);
		matters.setTextColor(getResources().getColor(R.color.tabbar_color));
		huankuan.setTextColor(getResources().getColor(R.color.huise));
	}
	
}
