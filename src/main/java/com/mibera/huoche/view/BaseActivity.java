/*
 * Base activity that reads the screen size when created and pans the window, rather than resizing
 * it, when the keyboard opens. It pairs each forward navigation and each back navigation with
 * custom transition animations. Subclasses inherit a back(View) handler for click bindings in
 * layouts, and taps on empty space hide the keyboard.
 */
package com.mibera.huoche.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.mibera.truckplatformapp.R;

public class BaseActivity extends Activity {
	public int displayWidth;
	public int displayHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN moves the window so the focused field stays visible instead of shrinking the
		// layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Read once here, so subclasses can use displayWidth and displayHeight only after calling
		// super.onCreate.
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		displayHeight = getWindowManager().getDefaultDisplay().getHeight();
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Applied after finishing so that this pair replaces the system's closing transition for
		// this activity.
		overridePendingTransition(R.anim.fangda_from08, R.anim.slide_right_out);
	}

	public void startActivity(Intent intent) {
		try {
			super.startActivity(intent);
			Activity act = BaseActivity.this;
			// Walks up to the top-level parent, so an activity hosted inside another applies the
			// transition on the window that actually shows it.
			while (act.getParent() != null) {
				act = act.getParent();
			}
			act.overridePendingTransition(R.anim.slide_right_in,
					R.anim.suo_xiao_08);
		} catch (Exception e) {
		}
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			super.startActivityForResult(intent, requestCode);
			// Unlike startActivity, this applies the transition on this activity directly without
			// walking up to its parents.
			overridePendingTransition(R.anim.slide_right_in, R.anim.suo_xiao_08);
		} catch (Exception e) {
		}
	}

	/**
	 * Lets a layout bind a button's onClick to back, so it acts like the system back key,
	 * animation included.
	 */
	public void back(View V) {
		onBackPressed();
	}

	/**
	 * 点击空白处-隐藏软键盘
	 */
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Reached only for touches no child view consumed, such as taps on empty space.
		// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
		imeManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event) ;
	}
	
	public void hideSoftInput(){
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imeManager.isActive();
		// The decor view's token identifies the whole window, so the keyboard hides whichever
		// field has focus.
		View view = getWindow().getDecorView();
		imeManager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void showSoftInput(){
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imeManager.isActive();
		View view = getWindow().getDecorView();
		imeManager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		imeManager.showSoftInputFromInputMethod(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
