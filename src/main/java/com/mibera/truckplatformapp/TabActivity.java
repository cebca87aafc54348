/*
 * Main screen with four tabs. The radio group's checked id picks which fragment replaces the
 * content of home_layout, and Services is shown first. Before that, it restores the login flag and
 * user id saved in the "userInfo" preferences unless a login is already active.
 */
package com.mibera.truckplatformapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mibera.huoceh.bean.Data;
import com.mibera.huoche.fragment.Community;
import com.mibera.huoche.fragment.Personal;
import com.mibera.huoche.fragment.Remind;
import com.mibera.huoche.fragment.Services;
import com.mibera.huoche.utils.MyApplication;

/**
 * 主页面：首页、社区、提醒、个人中心四个标签
 */
@ContentView(R.layout.tabmain)
public class TabActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.home_rg)
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		// 恢复登录页记住的登录状态（退出登录时已清除）
		if (Data.login != 1) {
			SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			// Defaults to 0 and null when nothing was saved, which leaves the user logged out.
			Data.login = sp.getInt("login", 0);
			Data.userId = sp.getString("userId", null);
		}
		radioGroup.setOnCheckedChangeListener(this);
		show(new Services());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.home_service_rb:
			// Each switch creates a new fragment, so a tab's earlier state is not kept.
			show(new Services());
			break;
		case R.id.home_community_rb:
			show(new Community());
			break;
		case R.id.home_remind_rg:
			show(new Remind());
			break;
		case R.id.home_personal_rb:
			show(new Personal());
			break;
		default:
			break;
		}
	}

	private void show(Fragment fragment) {
		// replace removes whatever fragment is in home_layout before adding the new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.home_layout, fragment).commit();
	}
}
