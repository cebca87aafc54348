/*
 * Fetches the logged-in user's event list from the server once, when the view is created, and
 * shows it in a plain list. onCreateView checks the network and Data.login before calling post.
 * post sends Data.userId, parses the JSON reply with Gson into Base and sets a MattersAdapter over
 * the returned events. Nothing reloads the list later unless the view is built again.
 */
package com.mibera.huoche.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mibera.huoceh.bean.Base;
import com.mibera.huoceh.bean.Data;
import com.mibera.huoceh.bean.MyEven;
import com.mibera.huoche.adapter.MattersAdapter;
import com.mibera.huoche.dialog.WaitDialog;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.truckplatformapp.R;

import java.util.ArrayList;
import java.util.List;

public class Matters extends Fragment {
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.nowifi)
	private LinearLayout nowifi;
	private View view;
	private String tag = "Matters";
	/**
	 * Replaced by the server's list on each successful reply.
	 */
	private List<MyEven> MyEven = new ArrayList<MyEven>();
	private WaitDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.matters_main, null);
		ViewUtils.inject(this, view);
		dialog = new WaitDialog(getActivity());
		// Offline, only the no-network view shows. Online but not logged in, the list is shown
		// empty with a login prompt and no request is made.
		if (MyApplication.getInstance().isNetworkConnected(getActivity())) {
			nowifi.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			if (Data.login == 1) {
				dialog.show();
				post();
			} else {
				ToastUtil.showToast(getActivity(), "请登录");
			}

		} else {
			nowifi.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
		return view;
	}

	public void post() {
		final Gson gson = new Gson();
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The request carries only Data.userId.
		params.addBodyParameter("userId", Data.userId);
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.eventList, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtil.showToast(getActivity(), "请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.dismiss();
						Log.i(tag, arg0.result);
						Base base = gson.fromJson(arg0.result, Base.class);
						// Code "0" shows the server's message instead of a list.
						if ("0".equals(base.Code)) {
							ToastUtil.showToast(getActivity(), base.msg);
						} else {
							MyEven = base.MyEven;
							// An empty list sets no adapter, so the view stays as it was.
							if (MyEven.size() != 0) {
								listview.setAdapter(new MattersAdapter(
										getActivity(), MyEven));
							}
						}
					}
				});
	}

}
