/*
 * Application subclass that keeps a static reference to itself, assigned in onCreate, so
 * activities can reach it through getInstance. It also offers a network check and a list that
 * activities add themselves to.
 */
package com.mibera.huoche.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	private static MyApplication instance;
	// 集合所有的Activity
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no active network, which reports false
		// here.
		return info != null && info.isConnected();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
