/*
 * Shows the details of one service product and lets a logged-in user book it. onCreate makes the
 * product image as wide as the screen and half as tall. It then reads the "ProId" extra, and post
 * fetches the product and fills the views. doClick sends a booking with the static Data.userId
 * when Data.login is 1 and opens LoginActivity otherwise. Both requests go through one shared
 * HttpUtils, parse the reply into Base with Gson and treat Code "0" as failure.
 */
package com.mibera.truckplatformapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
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
import com.mibera.huoceh.bean.Base;
import com.mibera.huoceh.bean.Data;
import com.mibera.huoceh.bean.ProductList;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.BaseActivity;
import com.mibera.huoche.view.ZkActionBar;

@ContentView(R.layout.activity_service_details)
public class ServiceDetailsActivity extends BaseActivity {
	@ViewInject(R.id.actionbar)
	private ZkActionBar actionBar;
	
	@ViewInject(R.id.service_craname)
	private TextView title;
	
	@ViewInject(R.id.storeprice)
	private TextView storePrice;
	
	@ViewInject(R.id.yuyueprice)
	private TextView yuyuePrice;
	
	@ViewInject(R.id.proimg)
	private ImageView proimg;
	
	@ViewInject(R.id.html)
	private TextView html;
	
	@ViewInject(R.id.yuyue)
	private TextView yuyue;
	
	/**
	 * Replaced by the ProductInfo of a successful details response.
	 */
	private ProductList productinfo = new ProductList();
	private String tag = "ServiceDetailsActivity";
	private Gson gson = new Gson();
	/**
	 * post adds to this instance created with the object, while doClick builds a new one for each
	 * booking.
	 */
	private RequestParams params = new RequestParams();
	private HttpUtils httputils = new HttpUtils();
	/**
	 * Comes from the "ProId" extra and is sent unchanged, even when the extra is absent and this
	 * is null.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		@SuppressWarnings("deprecation")
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Example: a 1080-pixel-wide display gives an image of 1080 by 540. The cast assumes
		// proimg sits inside a LinearLayout.
		if (wm!=null) {
			int width = wm.getDefaultDisplay().getWidth();
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) proimg.getLayoutParams();
			linearParams.height = width/2;
			linearParams.width = width;
			proimg.setLayoutParams(linearParams);
		}
		initActionbar();
		// id must be set before post runs, because post reads it when it builds the request.
		id = getIntent().getStringExtra("ProId");
		post();
		
	}
	
	private void initActionbar() {
		// The title from the extra is shown only until a successful details response replaces it
		// with ProTitle.
		if (getIntent().getStringExtra("title")!=null) {
			actionBar.setTitle(getIntent().getStringExtra("title"));
		}
		actionBar.setLeftActionButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
	}
	/**
	 * 预约
	 * @param v
	 */
	@OnClick(R.id.yuyue)
	public void doClick(View v){
		// A value of 1 marks a logged-in user; any other value sends the user to LoginActivity
		// instead of booking.
		if (Data.login==1) {
			params = new RequestParams();
			params.addBodyParameter("userId", Data.userId);
			params.addBodyParameter("ProductId", id);
			httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.productyuyue, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ToastUtil.showToast(ServiceDetailsActivity.this, "请求失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.i(tag, arg0.result);
					Base base = gson.fromJson(arg0.result, Base.class);
					// A "0" reply shows the server message; any other Code opens TabActivity
					// without showing a message.
					if ("0".equals(base.Code)) {
						ToastUtil.showToast(ServiceDetailsActivity.this, base.msg);
					} else {
						Intent intent = new Intent(ServiceDetailsActivity.this,TabActivity.class);
						startActivity(intent);
					}
				}
			});
		} else {
			Intent intent = new Intent(ServiceDetailsActivity.this,LoginActivity.class);
			startActivity(intent);
		}
	}
	
	public void post(){
		// Adds to the field's existing params instead of a fresh instance, so the body holds
		// whatever was already added to it.
		params.addBodyParameter("ProId", id);
		if (Data.login==1) {
			params.addBodyParameter("userId", Data.userId);
		} else {
			// When not logged in, the details are still requested, only without userId; the toast
			// is the only difference.
			ToastUtil.showToast(this, "还没有登录哦");
		}
		
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.productinfo, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(ServiceDetailsActivity.this, "请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i(tag, arg0.result);
				Base base = gson.fromJson(arg0.result, Base.class);
				if ("0".equals(base.Code)) {
					ToastUtil.showToast(ServiceDetailsActivity.this, base.msg);
				} else {
					productinfo = base.ProductInfo;
					actionBar.setTitle(productinfo.ProTitle);
					// The header text is the product title with a fixed suffix appended.
					title.setText(productinfo.ProTitle+"-方便你的生活");
					storePrice.setText(productinfo.ProGateprice);
					yuyuePrice.setText(productinfo.ProReservation);
					html.setText(productinfo.ProInfo);
					// A new BitmapUtils is made for each successful load and fills proimg from
					// Picurl asynchronously.
					BitmapUtils bitmaputils = new BitmapUtils(ServiceDetailsActivity.this);
					bitmaputils.display(proimg, productinfo.Picurl);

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
}
