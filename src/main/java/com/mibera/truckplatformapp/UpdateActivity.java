/*
 * Lets the signed-in user change their phone number in two round trips. Tapping send posts the
 * typed new number to the code endpoint, and a successful answer stores the returned code in
 * `codes`. Tapping update checks locally that the new number is not blank and that the typed code
 * equals `codes`, then posts the user id and new number. When the server accepts the change,
 * `Data.userTel` is updated and the screen closes. The wait dialog is shown before each request
 * and dismissed in both callbacks of that request.
 */
package com.mibera.truckplatformapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.mibera.huoche.utils.StringUtil;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.BaseActivity;
import com.mibera.huoche.view.ZkActionBar;

/**
 * @Description TODO(修改手机号)
 */
@ContentView(R.layout.activity_update)
public class UpdateActivity extends BaseActivity {

	@ViewInject(R.id.actionbar)
	private ZkActionBar actionBar;

	@ViewInject(R.id.this_phone)
	private TextView thisPhone;//当前手机号

	@ViewInject(R.id.after_phone)
	private EditText afterPhone;//新手机号

	@ViewInject(R.id.code)
	private EditText code;//验证码

	/**
	 * One `HttpUtils` instance serves both the code request and the edit request.
	 */
	private HttpUtils httputils = new HttpUtils();
	/**
	 * Created in `onCreate`, so it exists before any click can call `show()` on it.
	 */
	private WaitDialog dialog;
	/**
	 * Starts empty, so the update check refuses every code until a code request has succeeded;
	 * each later successful code request overwrites it.
	 */
	private String codes = "";
	private String tag = "UpdateActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The `@ViewInject` fields stay null until this call, so it must run before
		// `initActionbar` and the `setText` below.
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		initActionbar();
		dialog = new WaitDialog(this);
		// The current number comes only from the "userTel" extra of the starting intent, not from
		// a request.
		thisPhone.setText(getIntent().getStringExtra("userTel"));
	}

	private void initActionbar() {
		actionBar.setTitle("修改手机号");
		actionBar.setLeftActionButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
	}

	@OnClick({ R.id.send, R.id.update })
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// A blank number is refused here, before the dialog is shown, so no request is sent.
			if (StringUtil.isNotBlank(afterPhone.getText().toString())) {
				dialog.show();
				getCode();
			} else {
				ToastUtil.showToast(this, "手机号码不能为空");
			}
			break;
		case R.id.update:
			if (StringUtil.isBlank(afterPhone.getText().toString())) {
				ToastUtil.showToast(this, "手机号不能为空");
			} else if (codes == null || codes.isEmpty() || !codes.equals(code.getText().toString())) {
				ToastUtil.showToast(this, "验证码不正确");
			} else {
				dialog.show();
				post();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void getCode() {
		RequestParams params = new RequestParams();
		// The code is requested for the number in the field at send time, while `post` later sends
		// whatever the field holds when update is tapped.
		params.addBodyParameter("userTel", afterPhone.getText().toString());
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.getCode, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtil.showToast(UpdateActivity.this, "请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				Log.i(tag, arg0.result);
				JSONObject jsonObject = JSONObject.parseObject(arg0.result);
				// A `Code` of "0" is treated as a refusal: its message is toasted and the earlier
				// `codes` is kept. Any other `Code`, including an absent one, stores the "getCode"
				// value.
				if ("0".equals(jsonObject.getString("Code"))) {
					ToastUtil.showToast(UpdateActivity.this, jsonObject.getString("msg"));
				} else {
					codes = jsonObject.getString("getCode");
				}
			}
		});
	}

	/**
	 * 修改手机号
	 */
	public void post() {
		// Captured before sending, so the success callback stores the number that was actually
		// posted, even if the field changes meanwhile.
		final String tel = afterPhone.getText().toString();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", Data.userId);
		params.addBodyParameter("userTel", tel);
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.userEdit, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtil.showToast(UpdateActivity.this, "请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				Log.i(tag, arg0.result);
				JSONObject jsonObject = JSONObject.parseObject(arg0.result);
				// The server's message is toasted for both outcomes; only a `Code` other than "0"
				// counts as success.
				ToastUtil.showToast(UpdateActivity.this, jsonObject.getString("msg"));
				if (!"0".equals(jsonObject.getString("Code"))) {
					Data.userTel = tel;
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush is told of resume and pause in step with the activity lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
