/*
 * Signs the user in by phone and password and publishes the result into shared state. doClick
 * checks that both fields are non-blank, shows the wait dialog and calls post, which sends phone,
 * password and the device id as sign. On success post sets Data.login to 1 and copies userId and
 * the head picture into Data. It then writes the "userInfo" preferences that onCreate reads back
 * to prefill the form, registers the device id as the JPush alias and finishes. The alias result
 * arrives in mAliasCallback, which can queue a delayed retry through handler.
 */
package com.mibera.truckplatformapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.example.jpushdemo.ExampleUtil;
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
import com.mibera.huoceh.bean.UserInfo;
import com.mibera.huoche.dialog.WaitDialog;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.utils.StringUtil;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.BaseActivity;
import com.mibera.huoche.view.ZkActionBar;

import java.util.Set;

/**
 * @Description TODO(登录页面)
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.actionbar)
	private ZkActionBar actionBar;// 自定义的标题栏

	@ViewInject(R.id.phone)
	private EditText phone;// 电话

	@ViewInject(R.id.password)
	private EditText password;// 密码

	@ViewInject(R.id.register)
	private TextView register;// 注册

	@ViewInject(R.id.login_check)
	private CheckBox rememberPWD;// 是否记住密码

	@ViewInject(R.id.login_in)
	private Button button;// 登录 

	private WaitDialog dialog;// 等待框。加载数据时，提示用户等待

	private String tag = "LoginActivit";

	/**
	 * The "userInfo" preferences file; a successful login writes its phone, password, rememberPWD,
	 * login and userId keys.
	 */
	private SharedPreferences sp;// 偏好设置，用于保存用户的信息及登录状态

	HttpUtils httputils;

	/**
	 * Set in post and kept as a field because the success callback later passes it to JPush as the
	 * alias.
	 */
	String imeistring;

	/**
	 * Replaced by a new instance on every post, so each login request carries only its own three
	 * body parameters.
	 */
	RequestParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);// 注入xUtilis

		//集合所有的Activity
		MyApplication.getInstance().addActivity(this);
		
		initActionbar();// 初始化标题栏

		dialog = new WaitDialog(this);// 等待框

		httputils = new HttpUtils();// xUtilis插件

		// 用于保存用户的信息，登录状态
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		// The fields are prefilled only when the last successful login had remember checked;
		// without it the phone is still saved but not shown here.
		if (sp.getBoolean("rememberPWD", false)) {// 判断是否记住密码
			phone.setText(sp.getString("phone", null));// 显示电话号码
			password.setText(sp.getString("password", null));// 显示密码
		}

	}

	private void initActionbar() {
		actionBar.setTitle("登录");
		actionBar.setLeftActionButton(new View.OnClickListener() {// 左按钮
					@Override
					public void onClick(View v) {
						back(v);
					}
				});
	}

	@OnClick({ R.id.login_in, R.id.register })
	public void doClick(View view) {

		switch (view.getId()) {
		case R.id.login_in:
			// Phone is checked before password, so with both blank only the phone toast appears.
			if (StringUtil.isBlank(phone.getText().toString())) {// 判断是否位空
				ToastUtil.showToast(this, "电话号码不能为空");// toast是间断式提示信息
			} else if (StringUtil.isBlank(password.getText().toString())) {// 判断是否位空
				ToastUtil.showToast(this, "密码不能为空");
			} else {
				dialog.show();// 等待框
				post();// 登录请求
			}
			break;
		case R.id.register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void post() {

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		imeistring = telephonyManager.getDeviceId();

		params = new RequestParams();
		params.addBodyParameter("userTel", phone.getText().toString());// 电话号码
		params.addBodyParameter("userPsw", password.getText().toString());// 密码
		params.addBodyParameter("sign", imeistring);// #手机标识码

		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.login, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();// 取消等待框
						ToastUtil.showToast(LoginActivity.this, "请求失败");
						Log.e(tag, "onFailure");
						Log.i(tag, arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.dismiss();
						// 输出数据返回的内容
						Log.d("huodi", arg0.result);

						// 此处将数据内容转换成JSONObject形数据
						JSONObject jsonObject = JSONObject.parseObject(arg0.result);
						// 将json数据里的code值获取
						String Code = jsonObject.getString("Code");
						// Only the exact string "0" is a failure; any other Code, including an
						// absent one, takes the success path and parses userInfo.
						if ("0".equals(Code)) {// "0"表示失败
							ToastUtil.showToast(LoginActivity.this,jsonObject.getString("msg"));
						} else {
							//从服务器拿到登录成功后的用户信息
							
							Data.login = 1;// 登录状态

							// 将json数据里的userInfo 数据转换成UserInfo类
							UserInfo user = JSONObject.parseObject(
									jsonObject.getString("userInfo"),
									UserInfo.class);

							// 存放userInfo里面的数据到Data中便于全局使用
							Data.userId = user.getUserId();
							// Data.login, Data.userId and Data.headurl are the shared state that
							// other screens, such as FeedBackActivity, read after this screen
							// closes.
							Data.headurl = user.getHeadPicture();

							// 存放登录状态
							if (rememberPWD.isChecked()) {// 判断是否记住密码
								// 存放电话号码到偏好设置
								// 在这里最好的实现方式是将这些信息存到SQLite,但这里都用偏好设置方式处理
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("phone", phone.getText().toString());
								editor.putString("password", password.getText().toString());
								editor.putBoolean("rememberPWD", true);
								editor.putInt("login", 1);
								editor.putString("userId", Data.userId);
								editor.commit();
							} else {
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("phone", phone.getText().toString());
								editor.putString("password", null);
								editor.putBoolean("rememberPWD", false);
								editor.putInt("login", 0);
								editor.putString("userId", Data.userId);
								editor.commit();
							}
							
							// Alias setting reports back later through mAliasCallback; finish runs
							// right away without waiting for that result.
							JPushInterface.setAliasAndTags(getApplicationContext(), imeistring, null, mAliasCallback);
							finish();
						}
					}
				});
	}

	/**
	 * Reports the outcome of setting the alias. Codes 0 and 6002 each have their own message, and
	 * any other code is shown with its number, so for example 6001 gives "推送设置失败 (6001)". For
	 * 6002, and only while connected, it posts MSG_SET_ALIAS carrying the same alias to handler
	 * after 1000 * 60 = 60000 ms. The last line shows logs for every code.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "推送设置成功！";
				Log.d("qiuqiu", "推送设置成功");
				ToastUtil.showToast(LoginActivity.this, "推送设置成功！");
				break;
			case 6002:
				logs = "推送设置失败，请稍后再试";
				// 有网络时一分钟后重试设置别名
				if (ExampleUtil.isConnected(getApplicationContext())) {
					handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;
			default:
				logs = "推送设置失败 (" + code + ")";
				break;
			}
			ExampleUtil.showToast(logs, getApplicationContext());
		}
	};

	/**
	 * Message codes for handler; only MSG_SET_ALIAS has a case there.
	 */
	public static final int MSG_SET_ALIAS = 1001;
	public static final int MSG_SET_TAGS = 1002;

	/**
	 * Runs the delayed retry: for MSG_SET_ALIAS it repeats setAliasAndTags with the alias from
	 * msg.obj and the same callback, so each 6002 result while connected schedules another attempt
	 * a minute later; other codes do nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
