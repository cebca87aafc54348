/*
 * Repayment list shown inside the reminders screen. Loading starts in onCreateView: with no
 * network the no-connection layout replaces the list. With a network and a logged-in user, a wait
 * dialog is shown and post() sends Data.userId. The Gson-parsed response either shows the server
 * message or fills the list with RepaymentAdapter.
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
import com.mibera.huoceh.bean.MyProduct;
import com.mibera.huoche.adapter.RepaymentAdapter;
import com.mibera.huoche.dialog.WaitDialog;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.truckplatformapp.R;

import java.util.ArrayList;
import java.util.List;

public class Repayment extends Fragment {
	@ViewInject(R.id.nowifi)
	private LinearLayout nowifi;
	@ViewInject(R.id.listview)
	private ListView listview;
	private WaitDialog dialog;
	/**
	 * product holds the last list received from the server, and post() replaces it.
	 */
	public List<MyProduct> product = new ArrayList<MyProduct>();
	private View view;
	private String tag = "Repayment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.repayment_main, null);
		ViewUtils.inject(this, view);
		// The dialog is created before post() because both callbacks dismiss it.
		dialog = new WaitDialog(getActivity());
		if (MyApplication.getInstance().isNetworkConnected(getActivity())) {
			nowifi.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			if(Data.login == 1){
				dialog.show();
				post();
			}else{
				// When logged out, the list stays visible but empty and no request is sent.
				ToastUtil.showToast(getActivity(), "请登录");
			}
		} else {
			nowifi.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
		return view;
	}
	public void post(){
		final Gson gson = new Gson();
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", Data.userId);
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.repayment, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed request only closes the dialog and leaves the list as it was, with no
				// message.
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				Log.i(tag, arg0.result);
				Base base = gson.fromJson(arg0.result, Base.class);
				// A Code of "0" means the server returned no data, and its msg is shown in a
				// toast.
				if ("0".equals(base.Code)) {
					ToastUtil.showToast(getActivity(), base.msg);
				} else {
					product=base.MyProduct;
					// An empty result leaves the list without an adapter, so nothing is shown.
					if(product.size()!=0){
						listview.setAdapter(new RepaymentAdapter(getActivity(), product));
					}
				}
			}
		});
	}
}
