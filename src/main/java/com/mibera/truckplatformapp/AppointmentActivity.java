/*
 * "My appointments" screen: on create it shows the wait dialog and posts the stored user id to the
 * MyYuYue address. The reply, parsed by Gson into Base, either shows its message, when Code is
 * "0", or fills the list with its OrderList. Resume and pause are forwarded to JPush.
 */
package com.mibera.truckplatformapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mibera.huoceh.bean.Base;
import com.mibera.huoceh.bean.Data;
import com.mibera.huoche.adapter.ServiceAdapter;
import com.mibera.huoche.dialog.WaitDialog;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.BaseActivity;
import com.mibera.huoche.view.ZkActionBar;

/**
 * @Description TODO(我的预约)
 */
@ContentView(R.layout.activity_appointment)
public class AppointmentActivity extends BaseActivity {

	@ViewInject(R.id.actionbar)
	private ZkActionBar actionBar;//自定义的标题栏

	@ViewInject(R.id.listview)
	private ListView listview;

	private WaitDialog dialog;//等待框

	private String tag = "AppointmentActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initActionbar, which uses the injected actionBar.
		ViewUtils.inject(this);//注入xUtilis
		MyApplication.getInstance().addActivity(this);
		initActionbar();
		dialog = new WaitDialog(this);
		// Shown before the request; both callbacks dismiss it.
		dialog.show();
		post();
	}

	private void initActionbar() {
		actionBar.setTitle("我的预约");
		actionBar.setLeftActionButton(new View.OnClickListener() {//左按钮
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
	}

	public void post() {
		final Gson gson = new Gson();
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", Data.userId);
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.MyYuYue, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtil.showToast(AppointmentActivity.this, "请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				Log.i(tag, arg0.result);
				Base base = gson.fromJson(arg0.result, Base.class);
				// Only Code "0" is treated as a failure; any other value, including a missing one,
				// fills the list.
				if ("0".equals(base.Code)) {
					ToastUtil.showToast(AppointmentActivity.this, base.msg);
				} else {
					listview.setAdapter(new ServiceAdapter(AppointmentActivity.this, base.OrderList, ""));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause in onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
