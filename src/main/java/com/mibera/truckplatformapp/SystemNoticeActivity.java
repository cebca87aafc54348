/*
 * Runs the notification settings screen with three on/off buttons. When Data.userId is set,
 * onCreate fetches the saved event and repay settings and shows them. Each tap flips a Boolean
 * flag and swaps the button icon between open and closed. Every onStop sends the event and repay
 * flags back to the server. A flag that is true means off: it is sent as "0", and "1" from the
 * server turns it on. The message toggle changes only its local flag and icon.
 */
package com.mibera.truckplatformapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mibera.huoceh.bean.Data;
import com.mibera.huoche.dialog.WaitDialog;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.view.BaseActivity;
import com.mibera.huoche.view.ZkActionBar;

@ContentView(R.layout.activity_system_notice)
public class SystemNoticeActivity extends BaseActivity  {

	@ViewInject(R.id.actionbar)
	ZkActionBar  actionBar;
	
	@ViewInject(R.id.msg_button)
	private Button msg_button;
	
	@ViewInject(R.id.repayment_button)
	private Button huankuan_button;
	
	@ViewInject(R.id.matters_button)
	private Button matters_button;
	
	/**
	 * Both are created fresh for each request and stay null when Data.userId is null.
	 */
	private RequestParams params;
	private HttpUtils utils;
	
	private WaitDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		initActionbar();
		dialog = new WaitDialog(this);
		// Without a user ID neither the fetch here nor the save in onStop runs, and every button
		// keeps its starting state.
		if (Data.userId!=null) {
			dialog.show();
			params = new RequestParams();
			utils = new HttpUtils();
			params.addBodyParameter("userId",Data.userId);
			utils.send(HttpRequest.HttpMethod.POST, HttpUrl.showState, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dialog.dismiss();
					Toast.makeText(SystemNoticeActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					JSONObject jsonObject = JSONObject.parseObject(arg0.result);
					String Code = jsonObject.getString("Code");
					String event = jsonObject.getString("event");
					String repay = jsonObject.getString("repay");
					// The state is applied only when Code is "1"; otherwise the flags stay true
					// and the icons are left as they are.
					if (Code.equals("1")) {
						// Example: event "1" sets eventOff to false and shows icon_open; any other
						// value sets it to true and shows icon_close.
						if (event.equals("1")) {
							eventOff = false;
							matters_button.setBackgroundResource(R.drawable.icon_open);
						} else{
							eventOff = true;
							matters_button.setBackgroundResource(R.drawable.icon_close);
						}
						if (repay.equals("1")) {
							repayOff = false;
							huankuan_button.setBackgroundResource(R.drawable.icon_open);
						} else{
							repayOff = true;
							huankuan_button.setBackgroundResource(R.drawable.icon_close);
						}
					}
					// The dialog is closed only after a success reply is parsed, and only if it is
					// still showing.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
	}
	private void initActionbar() {
		actionBar.setTitle("系统通知");
		actionBar.setLeftActionButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
	}
	
	/**
	 * This flag is not part of the request sent in onStop, so its state lasts only while this
	 * activity lives.
	 */
	private Boolean msgOff = true;
	
	/**
	 * True means repayment notices are off; it stays true until the server reports "1" or the user
	 * taps.
	 */
	private Boolean repayOff = true;
	
	
	private Boolean eventOff = true;
	@OnClick({R.id.msg_button,R.id.repayment_button,R.id.matters_button})
	public void doClick(View view)
	{
		switch (view.getId()) {
		case R.id.msg_button:
			
			
			// Example: starting from true, a tap shows icon_open and sets the flag to false; a
			// second tap restores icon_close and true.
			if (msgOff) {
				msg_button.setBackgroundResource(R.drawable.icon_open);
				msgOff = false;
				
			}else{
				msg_button.setBackgroundResource(R.drawable.icon_close);
				msgOff = true;
			}
			
			break;
			
		case R.id.repayment_button:
			
			if (repayOff) {
				huankuan_button.setBackgroundResource(R.drawable.icon_open);
				repayOff = false;
			}else{
				huankuan_button.setBackgroundResource(R.drawable.icon_close);
				repayOff = true;
			}
			break;
		case R.id.matters_button:
			
			if (eventOff) {
				matters_button.setBackgroundResource(R.drawable.icon_open);
				eventOff = false;
			}else{
				matters_button.setBackgroundResource(R.drawable.icon_close);
				eventOff = true;
			}
			
			break;
		}
		
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// onStop runs whenever the screen leaves view, so the settings are sent each time, not
		// only when it closes.
		if (Data.userId!=null) {
			params = new RequestParams();
			utils = new HttpUtils();
			params.addBodyParameter("userId",Data.userId);
			// The flag maps inversely: eventOff true is sent as "0" (off), and false as "1" (on).
			params.addBodyParameter("event", eventOff?"0":"1");
			params.addBodyParameter("repay", repayOff?"0":"1");
			utils.send(HttpRequest.HttpMethod.POST, HttpUrl.setState, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(SystemNoticeActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					
					JSONObject jsonObject = JSONObject.parseObject(arg0.result);
					String Code = jsonObject.getString("Code");
					// Only Code "1" gives feedback; any other reply is silent, and a transport
					// failure shows a toast.
					if (Code.equals("1")) {
						Toast.makeText(SystemNoticeActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	// jpush
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
