/*
 * Shows the logged-in user's replies, page by page, in a list that loads more on pull-up. onCreate
 * shows the wait dialog and requests page 1. onRefresh clears the adapter's data and requests page
 * 1 again, and onLoadMore advances page and requests the next. Each of these callers sets a fresh
 * params before post, because post only appends to the shared field. Every response ends in onLoad
 * to stop the list's indicators, and a Code of "0" or a failed request turns pull-to-load off
 * until a refresh.
 */
package com.mibera.truckplatformapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.hebg3.refreshlistview.RefreshListView;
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
import com.mibera.huoceh.bean.Reply;
import com.mibera.huoche.adapter.MyReturnAdapter;
import com.mibera.huoche.dialog.WaitDialog;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.BaseActivity;
import com.mibera.huoche.view.ZkActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description TODO(返回用户回复的帖子)
 */
@ContentView(R.layout.activity_my_return)
public class MyReturnActivity extends BaseActivity implements RefreshListView.RefreshListViewListener {

	@ViewInject(R.id.actionbar)
	private ZkActionBar actionBar; // 自定义的标题栏

	private WaitDialog dialog; // 等待框。加载数据时，提示用户等待

	private MyReturnAdapter adapter;

	/**
	 * Shared request body; post appends userId and p to whatever instance is here, so every caller
	 * replaces it first to keep exactly one p per request.
	 */
	private RequestParams params;

	private List<Reply> myreply = new ArrayList<Reply>();

	/**
	 * Accumulates every reply shown across pages; myreply holds only the latest page.
	 */
	private List<Reply> list = new ArrayList<Reply>();
	
	@ViewInject(R.id.listview)
	private RefreshListView listview;

	private String tag = "MyReturnActivity";

	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);// 注入xUtilis
		
		//集合所有的Activity
		MyApplication.getInstance().addActivity(this);
		
		initActionbar();// 初始化标题栏
		
		// Only pull-to-load is switched on here; pull-to-refresh is left at the list's default.
		listview.setPullLoadEnable(true);// 支持上拉加载
		listview.setOnRefreshListViewListener(this);// RefreshListView的监听器
		
		params = new RequestParams();
		dialog = new WaitDialog(this);
		dialog.show();// 数据未加载完时阻止用户继续操作
		page = 1;
		post(page);
	}

	private void initActionbar() {
		actionBar.setTitle("我的回帖");
		actionBar.setLeftActionButton(new View.OnClickListener() {// 左按钮
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
	}

	/**
	 * Must be preceded by a new params, as onCreate, onRefresh and onLoadMore do, since this
	 * method does not create one.
	 */
	public void post(int page) {
		
		Gson gson = new Gson();
		HttpUtils httputils = new HttpUtils();

		params.addBodyParameter("userId", Data.userId);
		params.addBodyParameter("p", page + "");//页数
		
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.myreply, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtil.showToast(MyReturnActivity.this, "请求失败");
						// 若是网络或其他原因导致访问失败，就将上拉加载关掉，避免无限加载
						listview.setPullLoadEnable(false);
						onLoad();// 停止刷新或者加载
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.dismiss();
						Log.i(tag, arg0.result);
						// 解析data数据
						Base myreplysuccess = gson.fromJson(arg0.result,Base.class);

						if ("0".equals(myreplysuccess.Code)) {// 为0表示已经到底了
							ToastUtil.showToast(MyReturnActivity.this, "暂无更多信息");
							// 设置上拉加载为关，避免重复访问
							listview.setPullLoadEnable(false);
							onLoad();// 停止刷新或者加载
						} else {
							
							//用于暂存访问到的数据
							myreply = myreplysuccess.MyReply;

							//若暂存的数据大于0，表示有数据，然后便将数据加载到ListView中
							if (myreply.size() > 0) {
								// Appends the page and rebuilds the adapter over the whole list;
								// the selection lands on the first new row, e.g. 15 old rows plus
								// 5 new gives size 20 and selection 20 - 5 = 15.
								list.addAll(myreply);
								adapter = new MyReturnAdapter(MyReturnActivity.this,list);
								listview.setAdapter(adapter);
								listview.setSelection(list.size()- myreply.size());
							}else if(list.size()>0){
								//本次无新数据时，仍显示已有的数据
								adapter = new MyReturnAdapter(MyReturnActivity.this,list);
								listview.setAdapter(adapter);
								listview.setSelection(list.size()); 
							}

							onLoad();// 停止刷新或者加载
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// A new params keeps the page-1 request from carrying parameters left over from earlier
		// calls.
		params = new RequestParams();
		if (adapter != null) {
			// Empties the adapter's data and redraws before page 1 is requested again.
			adapter.getMyreply().clear();//刷新时必须清理数据重新赋值
			adapter.notifyDataSetChanged();
		}
		listview.setPullLoadEnable(true);//刷新后可重新上拉加载
		page = 1;
		post(page);
	}

	@Override
	public void onLoadMore() {// 上拉加载,通过获取服务器数据的某字段为0判断，此时的总页数到顶
		// Replaced before the page advances so the request carries only the new p, e.g. 3 after
		// pages 1 and 2.
		params = new RequestParams();
		page = page + 1;
		post(page);
	}

	// 上拉下拉操作需手动调停止该Footer和Header的刷新状态，不然会一直刷新显示
	private void onLoad() {
		listview.stopRefresh();//停止刷新
		listview.stopLoadMore();//停止加载
		listview.setRefreshTime("刚刚");//设置刷新时间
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
