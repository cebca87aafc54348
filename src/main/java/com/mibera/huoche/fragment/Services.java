/*
 * Home screen: a banner carousel above a paged product list. Pull-to-refresh is off and load-more
 * is on. onStart resets to page 1 and calls post(page), which sends the page number and, when
 * logged in, the user id. The response is read twice: by Gson for the pictures and products, and
 * by fastjson for the raw userCount field. The page is then handed to handler, which appends it to
 * the list, rebuilds the adapter and keeps the scroll position. A Code of "0" from the server ends
 * paging by turning load-more off.
 */
package com.mibera.huoche.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.mibera.huoceh.bean.PictureList;
import com.mibera.huoceh.bean.ProductList;
import com.mibera.huoche.adapter.ServiceAdapter;
import com.mibera.huoche.dialog.WaitDialog;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.Kanner;
import com.mibera.huoche.view.XListView;
import com.mibera.huoche.view.ZkActionBar;
import com.mibera.truckplatformapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Services extends Fragment implements XListView.IXListViewListener{
	/*轮播图*/
	@ViewInject(R.id.kanner)
	Kanner kanner;
	/*联网失败布局*/
	@ViewInject(R.id.nowifi)
	private LinearLayout nowifi;
	@ViewInject(R.id.ly_content)
	private LinearLayout ly_content;
	@ViewInject(R.id.listview)
	private XListView listview;
	private ServiceAdapter adapter;
	private WaitDialog dialog;
	/** 页数 **/
	private int pageNumber = 1;
	private String tag = "Services";
	/**
	 * Banner image URLs, rebuilt from PictureList on every successful response.
	 */
	private List<String>kannerlist=new ArrayList<String>();
	/**
	 * productlist is the page just received, and list is every page added so far; the adapter
	 * shows list.
	 */
	private List<ProductList> productlist = new ArrayList<ProductList>();
	private List<ProductList> list = new ArrayList<ProductList>();
	private List<PictureList> picturelist =new ArrayList<PictureList>();
	/**
	 * userCount is the raw JSON array text from the response, passed unparsed to ServiceAdapter.
	 */
	private String userCount="";
	JSONObject json;
	/**
	 * Static, so every instance shares the parsed userCount entries; it is replaced on each page
	 * handled.
	 */
	public static List<String>listStr=new ArrayList<String>();
	/**
	 * Lets the banner images be set only once per created view, even though onStart fetches again
	 * on each start.
	 */
	private Boolean loadBanner=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_main, null);
		ViewUtils.inject(this, view);
		initActionbar();
		loadBanner = true;
		list=new ArrayList<ProductList>();
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		dialog=new WaitDialog(getActivity());
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start reloads from page 1 with empty lists and load-more on, so returning to this
		// page does not append to earlier results.
		pageNumber=1;
		listview.setPullLoadEnable(true);
		productlist = new ArrayList<ProductList>();
		list=new ArrayList<ProductList>();
		if(MyApplication.getInstance().isNetworkConnected(getActivity())){
			/*根据屏幕尺寸进行轮播控件尺寸设置*/
			WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);  
		      if (wm!=null) {  
		          int width = wm.getDefaultDisplay().getWidth();  
		          LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) kanner.getLayoutParams();  
		          // The carousel's height is set to half the screen width; a screen 1080 wide
		          // gives a 1080×540 banner.
		          linearParams.height=width/2;  
		          linearParams.width=width;  
		          kanner.setLayoutParams(linearParams);   
		      }
			nowifi.setVisibility(View.GONE);
			ly_content.setVisibility(View.VISIBLE);
			dialog.show();
			post(pageNumber);
		}else{
			nowifi.setVisibility(View.VISIBLE);
			ly_content.setVisibility(View.GONE);
		}
	}
	/* 初始化ActionBar */
	@ViewInject(R.id.actionbar)
	private ZkActionBar actionBar;
	private void initActionbar() {
		actionBar.setTitle("首页");		
		actionBar.hideLeftActionButton();
	}
	@Override
	public void onRefresh() {
		// This clears the product list the adapter holds and asks for page 1 again; adapter must
		// already exist, which is the case only after a page has been handled.
		adapter.getProductlist().clear();
		pageNumber=1;
		post(pageNumber);
	}

	@Override
	public void onLoadMore() {
		// The counter moves forward before the request. If page 3 fails, onFailure sets it back to
		// 2, so the next load-more asks for page 3 again.
		pageNumber++;
		post(pageNumber);
	}
	/*下拉刷新和上拉加载的Handler*/
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Both loading indicators stop before the message is looked at, whatever its content.
			listview.stopLoadMore();
			listview.stopRefresh();
			switch (msg.what) {
			case 1:
				productlist = (List<ProductList>) msg.getData().getSerializable("productlist");
				// An absent userCount means no product is marked new.
				userCount=msg.getData().getString("userCount", "[]");
				// The userCount text is parsed as a JSON array of strings into the shared listStr.
				listStr=JSONArray.parseArray(userCount, String.class);
				Log.d("huoche", userCount);
				// With a non-empty page, the adapter is rebuilt over the combined list and
				// scrolled to the first new row. With 10 rows already and 10 new ones, list grows
				// to 20 and the selection is row 10.
				if (productlist.size() > 0) {
					list.addAll(productlist);
					adapter = new ServiceAdapter(getActivity(), list,userCount);
					listview.setAdapter(adapter);
					listview.setSelection(list.size() - productlist.size());
				} else if (list.size() > 0) {
					adapter = new ServiceAdapter(getActivity(), list,userCount);
					listview.setAdapter(adapter);
					listview.setSelection(list.size());
				} else {
					// An empty first page turns load-more off.
					listview.setPullLoadEnable(false);
				}
				break;
			}

		};
	};

	/** 服务接口 **/
	public void post(final int page) {
		final Gson gson = new Gson();
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("p", page + "");
		// When logged out, a toast appears but the request is still sent, without userId.
		if(Data.login==1){
			params.addBodyParameter("userId", Data.userId);
		}else{
			ToastUtil.showToast(getActivity(), "还未登陆哦");
		}
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.productList, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtil.showToast(getActivity(), "请检查网络");
				// The failed page is asked for again by the next load-more.
				pageNumber = page - 1;
				listview.stopLoadMore();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				Log.i(tag, arg0.result);
				Log.d("huoche", arg0.result);
				// Gson fills Base for the typed lists, and fastjson keeps the raw object only so
				// that userCount can be read as text.
				Base base = gson.fromJson(arg0.result, Base.class);
				json=JSONObject.parseObject(arg0.result);
				if ("0".equals(base.Code)) {
					ToastUtil.showToast(getActivity(), "没有更多信息");
					listview.setPullLoadEnable(false);
				}else{
					picturelist=base.PictureList;
					productlist=base.productList;
					/*添加轮播的urlstr[]*/
					if(picturelist.size()>0){
						kannerlist.clear();
						for(int i=0;i<picturelist.size();i++){
							kannerlist.add(picturelist.get(i).PicurlShow);
						}
						String[] urls=kannerlist.toArray(new String[]{});
						if(loadBanner){
							kanner.setImagesUrlClick(urls, picturelist);
							loadBanner = false;
						}
					}
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("productlist", (Serializable) productlist);
					// userCount is added only when the response has it; otherwise the handler's
					// default "[]" applies.
					if(json.getString("userCount")!=null){
						bundle.putString("userCount", json.getString("userCount"));
					}
					msg.setData(bundle);
					msg.what = 1;
					// The list views are updated only inside handler, which receives the page
					// through this message.
					handler.sendMessage(msg);
				}
			}
		});

	}
	
}
