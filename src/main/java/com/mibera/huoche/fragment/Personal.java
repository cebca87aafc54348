/*
 * Personal-centre screen that shows either a login prompt or the user's avatar and name, and
 * routes taps on its menu entries to other screens. The login state and user details live in
 * static fields of Data and are shared with the rest of the app: a value of 1 in Data.login means
 * logged in. onStart shows the cached name and avatar when both are present and otherwise calls
 * post(), which fetches them and writes them back into Data so that later starts can skip the
 * request. doClick sends a logged-out user to LoginActivity for most entries. Log-out clears Data
 * and the persisted flag, then opens TabActivity.
 */
package com.mibera.huoche.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mibera.huoceh.bean.Data;
import com.mibera.huoceh.bean.UserInfo;
import com.mibera.huoche.dialog.CallPhoneDialog;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.StringUtil;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.ZkActionBar;
import com.mibera.truckplatformapp.AppointmentActivity;
import com.mibera.truckplatformapp.FeedBackActivity;
import com.mibera.truckplatformapp.LoginActivity;
import com.mibera.truckplatformapp.MyPostActivity;
import com.mibera.truckplatformapp.MyReturnActivity;
import com.mibera.truckplatformapp.R;
import com.mibera.truckplatformapp.SystemNoticeActivity;
import com.mibera.truckplatformapp.TabActivity;
import com.mibera.truckplatformapp.UpdateActivity;

/**
 * 个人中心
 */
public class Personal extends Fragment {
	@ViewInject(R.id.actionbar)
	private ZkActionBar actionBar;
	@ViewInject(R.id.login)
	private TextView login;
	@ViewInject(R.id.ly)
	private LinearLayout userInfoLayout;
	@ViewInject(R.id.personal_img)
	private ImageView user_touxiang;
	@ViewInject(R.id.username)
	private TextView username;
	private View view;
	private RequestParams params;
	private BitmapUtils bitmaputils;
	private HttpUtils httputils;
	/**
	 * tag is the log tag that post() uses when it logs the raw response.
	 */
	private String tel = "13800000000",tag = "Personal";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ViewUtils.inject must run on the inflated view before initActionbar, because actionBar
		// and the other @ViewInject fields stay null until it does.
		view = inflater.inflate(R.layout.personal_main, null);
		ViewUtils.inject(this, view);
		initActionbar();
		return view;
	}

	@Override
	public void onStart() {
		// Both helpers are rebuilt on every start, and post() and its callback use them, so post()
		// is only called after this point.
		httputils = new HttpUtils();
		bitmaputils = new BitmapUtils(getActivity());
		// Any value other than 1, such as the 0 written on log-out, counts as logged out.
		if (Data.login != 1) {
			login.setVisibility(View.VISIBLE);
			userInfoLayout.setVisibility(View.GONE);
		} else {
			userInfoLayout.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
			// 本地保存了用户信息
			if (StringUtil.isNotBlank(Data.userName) && StringUtil.isNotBlank(Data.headurl)) {
				username.setText(Data.userName);
				bitmaputils.display(user_touxiang, Data.headurl);
			} else {
				// 网络获取用户信息
				post();
			}
		}
		super.onStart();
	}

	/**
	 * 初始化actionbar
	 */
	private void initActionbar() {
		actionBar.setTitle("个人中心");
		actionBar.hideLeftActionButton();
	}

	/**
	 * Each listed view id maps to one case below; an id that is not in this list never reaches
	 * doClick.
	 */
	@OnClick({ R.id.update, R.id.login, R.id.system_notice, R.id.yuyue_record, R.id.my_post, R.id.return_card,
			R.id.feedback_record, R.id.customer_service, R.id.log_out })
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.update:
			Intent intent;
			if (Data.login == 1) {
				intent = new Intent(getActivity(), UpdateActivity.class);
				// The phone number passed on comes from Data.userTel, which post() sets from the
				// server response.
				intent.putExtra("userTel", Data.userTel);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.suo_xiao_08);
			break;
		case R.id.login:
			Intent intent1 = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent1);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.suo_xiao_08);
			break;
		case R.id.system_notice:
			// Unlike the other guarded entries, this one also shows a "please log in" toast and
			// opens the login screen without the slide transition.
			if (Data.login != 1) {
				ToastUtil.showToast(getActivity(), "请登录");
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			} else {
				Intent intent2 = new Intent(getActivity(), SystemNoticeActivity.class);
				startActivity(intent2);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.suo_xiao_08);
			}
			break;
		case R.id.yuyue_record:
			Intent intent4;
			if (Data.login == 1) {
				intent4 = new Intent(getActivity(), AppointmentActivity.class);
			} else {
				intent4 = new Intent(getActivity(), LoginActivity.class);
			}
			startActivity(intent4);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.suo_xiao_08);
			break;
		case R.id.my_post:
			Intent intent5;
			if (Data.login == 1) {
				intent5 = new Intent(getActivity(), MyPostActivity.class);
			} else {
				intent5 = new Intent(getActivity(), LoginActivity.class);
			}
			startActivity(intent5);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.suo_xiao_08);
			break;
		case R.id.return_card:
			Intent intent2;
			if (Data.login == 1) {
				intent2 = new Intent(getActivity(), MyReturnActivity.class);
			} else {
				intent2 = new Intent(getActivity(), LoginActivity.class);
			}
			startActivity(intent2);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.suo_xiao_08);
			break;
		case R.id.feedback_record:
			// Feedback opens with no login check.
			Intent intent3 = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intent3);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.suo_xiao_08);
			break;
		case R.id.customer_service:
			CallPhoneDialog dialog = new CallPhoneDialog(getActivity());
			dialog.showDialog();
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.suo_xiao_08);
			break;
		// Resetting Data.headurl and Data.userName makes the next logged-in onStart fetch the
		// profile again instead of showing the previous user's cache.
		case R.id.log_out:
			Data.login = 0;
			Data.headurl=null;
			Data.userName=null;
			Intent intent3_1 = new Intent(getActivity(), TabActivity.class);
			// The same "login" key in the "userInfo" preferences is overwritten with 0, so the
			// logged-out state outlasts a restart; commit writes it synchronously before
			// TabActivity starts.
			SharedPreferences.Editor ed = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
			ed.putInt("login", 0);
			ed.commit();
			startActivity(intent3_1);
		default:
			break;
		}
	}

	/**
	 * Sends Data.userId in a POST to the user-info endpoint; the callback updates the views and
	 * Data.
	 */
	public void post() {
		params = new RequestParams();
		params.addBodyParameter("userId", Data.userId);
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.userInfo, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the views keep whatever they showed and Data is left unchanged.
				ToastUtil.showToast(getActivity(), "请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i(tag, arg0.result);
				JSONObject jsonObject = JSONObject.parseObject(arg0.result);
				String Code = jsonObject.getString("Code");
				// A Code of "0" marks a failed request, and the server's msg is shown; any other
				// code, or a missing one, is treated as success.
				if ("0".equals(Code)) {
					ToastUtil.showToast(getActivity(), jsonObject.getString("msg"));
				} else {
					// The userInfo field holds a nested JSON object, which is read as a string and
					// then parsed into UserInfo.
					UserInfo user = JSONObject.parseObject(jsonObject.getString("userInfo"), UserInfo.class);
					// The avatar and nickname are shown and cached only when non-blank, so a blank
					// value keeps the earlier view and the earlier cache.
					if (StringUtil.isNotBlank(user.getHeadPicture())) {
						bitmaputils.display(user_touxiang, user.getHeadPicture());
						Data.headurl=user.getHeadPicture();
					}
					if(StringUtil.isNotBlank(user.getNickName())){
						username.setText(user.getNickName());
						Data.userName=user.getNickName();
					}
					// The phone number is overwritten every time, even when the server returns
					// none.
					Data.userTel=user.getUserTel();
				}
			}
		});
	}
}
