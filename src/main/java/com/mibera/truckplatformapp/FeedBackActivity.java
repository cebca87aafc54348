/*
 * Collects a contact value and feedback text and posts them to the feedback endpoint. Everything
 * starts from the action bar's right submit button. It requires the shared Data.login flag to
 * equal 1, otherwise it opens LoginActivity. The contact must then pass the mobile-number or email
 * check and the content must be non-blank before post is called. The button shows the wait dialog
 * and both request callbacks dismiss it, while JPush is told about resume and pause along with the
 * activity lifecycle.
 */
package com.mibera.truckplatformapp;

import android.content.Intent;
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
import com.mibera.huoche.utils.StringUtil;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.BaseActivity;
import com.mibera.huoche.view.ZkActionBar;

/**
 * @Description TODO(意见反馈类)
 */
@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {

	@ViewInject(R.id.actionbar)
	private ZkActionBar actionBar;//自定义的标题栏

	private WaitDialog dialog;//等待框。加载数据时，提示用户等待

	@ViewInject(R.id.address)
	private EditText address;//填写邮箱或手机号码
	
	@ViewInject(R.id.feedcontent)
	private EditText feedcontent;//填写反馈意见

	private String tag = "FeedBackActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewUtils.inject(this);//注入xUtilis
		
		initActionbar();//初始化标题栏
		
		// Created once here but shown only by the submit button, just before post is called.
		dialog = new WaitDialog(this);
	}

	private void initActionbar() {
		actionBar.setTitle("意见反馈");
		actionBar.setLeftActionButton(new View.OnClickListener() {//左按钮

					@Override
					public void onClick(View v) {
						back(v);
					}
				});

		actionBar.setRightTextActionButton("提交", new View.OnClickListener() {//右按钮

					@Override
					public void onClick(View v) {
						
						// Checks run in the order login, contact format, content; only the first
						// failing check shows its toast, and no request is sent unless all three
						// pass.
						if(Data.login!=1){//若未登录就逼迫用户登录
							
							ToastUtil.showToast(FeedBackActivity.this, "请登录");
							Intent intent = new Intent(FeedBackActivity.this,LoginActivity.class);
							startActivity(intent);
							
						}else if (StringUtil.isMobileNum(address.getText().toString()) || StringUtil.isEmail(address.getText().toString())){//符合邮箱或者手机格式
							
							if (StringUtil.isBlank(feedcontent.getText().toString())) {//不能为空
								ToastUtil.showToast(FeedBackActivity.this, "内容不能为空");
							} else {
								dialog.show();
								post();//申请上传
							}
							
						}else{
							ToastUtil.showToast(FeedBackActivity.this, "邮箱｜手机格式不正确");
						}
					}
				});

	}
	
	/**
	 * Reads both text fields at call time, so it must run after the submit checks; it sends userId
	 * from the shared Data and returns at once, leaving the rest of the flow to the callbacks
	 * below.
	 */
	public void post() {
		
		Gson gson = new Gson();
		HttpUtils httputils = new HttpUtils();

		RequestParams params = new RequestParams();
		
		params.addBodyParameter("userId", Data.userId);
		// Sent exactly as typed; the mobile or email check in the submit handler is the only
		// validation applied to it.
		params.addBodyParameter("LinkType", address.getText().toString());//联系方式
		params.addBodyParameter("ViewContent", feedcontent.getText().toString());//反馈内容

		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.feedback, params,new RequestCallBack<String>() {
					
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dialog.dismiss();
					ToastUtil.showToast(FeedBackActivity.this, "请求失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					dialog.dismiss();
					Log.i(tag, arg0.result);
					// 解析data数据
					Base base = gson.fromJson(arg0.result, Base.class);
					// Only the exact string "0" keeps the screen open so the user can edit and
					// resubmit; any other Code, including a missing one, shows the server's msg
					// and closes the activity.
					if("0".equals(base.Code)){
						ToastUtil.showToast(FeedBackActivity.this, base.msg);
					}else{
						ToastUtil.showToast(FeedBackActivity.this, base.msg);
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
