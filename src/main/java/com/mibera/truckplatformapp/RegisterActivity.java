/*
 * Runs the sign-up screen: the user first asks for a verification code, then submits name, phone
 * and password, and on success the device is registered for push messages. getCode posts the phone
 * number and keeps the code the server returns in codes. onClick checks the form and that code
 * locally before post sends the account data with the device ID. After a successful sign-up, the
 * device ID is set as the JPush alias. If that fails with 6002 while the network is up,
 * mAliasCallback and handler retry it once a minute. Both requests share one HttpUtils, replace
 * params and close the same WaitDialog in both callbacks.
 */
package com.mibera.truckplatformapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.mibera.huoche.dialog.WaitDialog;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.utils.StringUtil;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.BaseActivity;
import com.mibera.huoche.view.ZkActionBar;

import java.util.Set;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.actionbar)
	private ZkActionBar actionBar;
	
	@ViewInject(R.id.register)
	private TextView register;
	
	@ViewInject(R.id.username)
	private EditText username;
	
	@ViewInject(R.id.phone)
	private EditText phone;
	
	@ViewInject(R.id.password)
	private EditText password;
	
	/**
	 * Bound to the again_password view, but holds the verification code the user typed, which
	 * onClick compares against codes.
	 */
	@ViewInject(R.id.again_password)
	private EditText code;

	@ViewInject(R.id.password1)
	private EditText password1;
	
	@ViewInject(R.id.huoqu)
	private Button button;
	
	private HttpUtils httputils = new HttpUtils();
	/**
	 * Set in post and read again after a successful sign-up, where it becomes the push alias.
	 */
	String imeistring;
	private RequestParams params = new RequestParams();
	private String tag = "RegisterActivity";
	
	private WaitDialog dialog;
	/**
	 * Starts empty, so sign-up is refused until a getCode call succeeds; each later successful
	 * call overwrites it.
	 */
	private String codes ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initActionbar, because the injected fields stay null until this call.
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		initActionbar();
		dialog = new WaitDialog(this);
	}
	
	private void initActionbar() {
		actionBar.setTitle("注册");
		actionBar.setLeftActionButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
	}

	@Override
	@OnClick({ R.id.register,R.id.huoqu })
	public void onClick(View v) {
		// The checks run in order and only the first failing one shows a toast, so the user sees
		// one problem at a time.
		switch (v.getId()) {
		case R.id.register:
			if (StringUtil.isBlank(username.getText().toString())) {
				ToastUtil.showToast(this, "用户名不能为空");
			} else if (StringUtil.isBlank(phone.getText().toString())) {
				ToastUtil.showToast(this, "手机号不能为空");
			} else if (StringUtil.isBlank(password.getText().toString())) {
				ToastUtil.showToast(this, "密码不能为空");
			} else if (StringUtil.isBlank(password1.getText().toString())) {
				ToastUtil.showToast(this, "确认密码不能为空");
			} else if (!password.getText().toString().equals(password1.getText().toString())) {
				ToastUtil.showToast(this, "两次密码输入不一致");
			} else if(codes == null || codes.isEmpty() || !codes.equals(code.getText().toString())){
				ToastUtil.showToast(this, "验证码不正确");
			}else {
				// The dialog shown here is closed in either callback of post.
				dialog.show();
				post();
			}
			break;
		case R.id.huoqu:
			// Requesting a code only needs a non-blank phone number; the other fields are not
			// checked.
			if (StringUtil.isNotBlank(phone.getText().toString())) {
				dialog.show();
				getCode();
			} else {
				ToastUtil.showToast(this, "手机号码不能为空");
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * 注册
	 */
	public void post(){
		TelephonyManager tm= (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
	    // The device ID is sent as the sign parameter and later reused as the push alias.
	    imeistring = tm.getDeviceId();
		// A new RequestParams keeps the userTel body from an earlier getCode out of this request.
		params = new RequestParams();
		params.addBodyParameter("nickName", username.getText().toString());
		params.addBodyParameter("userTel", phone.getText().toString());
		params.addBodyParameter("userPsw", password.getText().toString());
		params.addBodyParameter("sign", imeistring);
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.userAdd, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtil.showToast(RegisterActivity.this, "请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				Log.i(tag, arg0.result);
				JSONObject jsonObject = JSONObject.parseObject(arg0.result);
				String Code = jsonObject.getString("Code");
				// Only Code "0" counts as failure; any other value, including a missing key
				// (null), is handled as success.
				if ("0".equals(Code)) {
					ToastUtil.showToast(RegisterActivity.this, jsonObject.getString("msg"));
				} else {
					 // Setting the alias is asynchronous; its result arrives in mAliasCallback,
					 // not here.
					 JPushInterface.setAliasAndTags(getApplicationContext(),imeistring, null, mAliasCallback);
					ToastUtil.showToast(RegisterActivity.this, jsonObject.getString("msg"));
					// finish() is not called, so this screen stays on the back stack under
					// TabActivity.
					Intent intent = new Intent(RegisterActivity.this, TabActivity.class);
					startActivity(intent);
				}
			}

		});
	}
	
	/**
	 * 获取验证码
	 */
	public void getCode(){
		params = new RequestParams();
		params.addBodyParameter("userTel", phone.getText().toString());
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.getCode, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtil.showToast(RegisterActivity.this, "请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				Log.i(tag, arg0.result);
				JSONObject jsonObject = JSONObject.parseObject(arg0.result);
				
				String Code = jsonObject.getString("Code");
				if ("0".equals(Code)) {
					ToastUtil.showToast(RegisterActivity.this, jsonObject.getString("msg"));
				} else {
					// If the response has no getCode key, codes becomes null and onClick rejects
					// every code until a later request succeeds.
					codes = jsonObject.getString("getCode");
				}
			}
		});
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending alias retry so a delayed message cannot run after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	// jpush
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// 0 is success, 6002 schedules a retry and every other code is only reported.
			switch (code) {
			case 0:
				logs = "推送设置成功！";
				Log.d("qiuqiu", "推送设置成功");
				ToastUtil.showToast(RegisterActivity.this, "推送设置成功！");
				break;

			case 6002:
				logs = "推送设置失败，请稍后再试";
				// A retry is queued only while a connection exists: 1000 * 60 = 60000 ms later,
				// carrying the alias in msg.obj.
				if (ExampleUtil.isConnected(getApplicationContext())) {
					handler.sendMessageDelayed(
							handler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;

			default:
				logs = "推送设置失败 (" + code + ")";
				break;
			}
			// Runs for every result, so a success shows this toast after the one at the 0 case.
			ExampleUtil.showToast(logs, getApplicationContext());
		}

	};

	public static final int MSG_SET_ALIAS = 1001;
	public static final int MSG_SET_TAGS = 1002;

	/**
	 * Created during field setup on the UI thread, so its messages run there; each MSG_SET_ALIAS
	 * retries with the same callback, which can queue another retry.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			default:
			}
		}
	};

}
