/*
 * Posting screen: the right action-bar button rejects blank text, otherwise it shows the wait
 * dialog and posts the user id and content to the Posting address. The server message is always
 * toasted, and any Code other than "0" closes the screen.
 */
package com.mibera.truckplatformapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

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
import com.mibera.huoche.dialog.WaitDialog;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.utils.StringUtil;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.BaseActivity;
import com.mibera.huoche.view.ZkActionBar;

/**
 * @Description TODO(发帖)
 */
@ContentView(R.layout.activity_posting)
public class PostingActivity extends BaseActivity {

	@ViewInject(R.id.actionbar)
	private ZkActionBar actionBar;//自定义的标题栏

	@ViewInject(R.id.content)
	private EditText content;//帖子内容

	private WaitDialog dialog;//等待框

	private String tag = "PostingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);//注入xUtilis
		MyApplication.getInstance().addActivity(this);
		initActionbar();
		// Created here but shown only when publishing.
		dialog = new WaitDialog(this);
	}

	private void initActionbar() {
		actionBar.setTitle("发帖");
		actionBar.setLeftActionButton(new View.OnClickListener() {//左按钮
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
		actionBar.setRightTextActionButton("发布", new View.OnClickListener() {//右按钮
			@Override
			public void onClick(View v) {
				if (StringUtil.isBlank(content.getText().toString())) {
					ToastUtil.showToast(PostingActivity.this, "内容不能为空");
				} else {
					dialog.show();
					post();
				}
			}
		});
	}

	public void post() {
		final Gson gson = new Gson();
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", Data.userId);
		// The text is read at send time, after the blank check in the button handler.
		params.addBodyParameter("PostContent", content.getText().toString());
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.Posting, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtil.showToast(PostingActivity.this, "请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				Log.i(tag, arg0.result);
				Base base = gson.fromJson(arg0.result, Base.class);
				ToastUtil.showToast(PostingActivity.this, base.msg);
				// Only a non-"0" code closes the screen; on "0" the text stays for another try.
				if (!"0".equals(base.Code)) {
					finish();
				}
			}
		});
	}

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
