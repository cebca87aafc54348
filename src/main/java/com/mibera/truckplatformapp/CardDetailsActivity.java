/*
 * Post detail screen. The post id comes from the "PostId" intent extra, and post() loads the post
 * and its replies from replyList. On success, showPost fills the header views and the reply list
 * gets a CardDetailsAdapter. The send button checks login and blank input before posting to reply.
 * A successful reply clears the input and calls post() again, so the list is reloaded from the
 * server. One Gson and one HttpUtils instance serve both requests.
 */
package com.mibera.truckplatformapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.mibera.huoceh.bean.PostList;
import com.mibera.huoche.adapter.CardDetailsAdapter;
import com.mibera.huoche.dialog.WaitDialog;
import com.mibera.huoche.utils.Expressions;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.utils.StringUtil;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.BaseActivity;
import com.mibera.huoche.view.ZkActionBar;

/**
 * @Description TODO(帖子详情及回复)
 */
@ContentView(R.layout.activity_card_details)
public class CardDetailsActivity extends BaseActivity {

	@ViewInject(R.id.actionbar)
	private ZkActionBar actionBar;

	@ViewInject(R.id.community_headimg)
	private ImageView headimg;

	@ViewInject(R.id.nickname)
	private TextView nickname;

	@ViewInject(R.id.date)
	private TextView date;

	@ViewInject(R.id.community_content)
	private TextView content;

	@ViewInject(R.id.carddetails_img1)
	private ImageView img1;

	@ViewInject(R.id.carddetails_img2)
	private ImageView img2;

	@ViewInject(R.id.carddetails_img3)
	private ImageView img3;

	@ViewInject(R.id.listview)
	private ListView listview;//回复列表

	@ViewInject(R.id.reply)
	private EditText reply;//回复内容

	private WaitDialog dialog;
	private Gson gson = new Gson();
	private HttpUtils httputils = new HttpUtils();
	private String postId;
	private String tag = "CardDetailsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		initActionbar();
		dialog = new WaitDialog(this);
		// Read before post() uses it; null when the extra is absent.
		postId = getIntent().getStringExtra("PostId");
		dialog.show();
		post();
	}

	private void initActionbar() {
		actionBar.setTitle("帖子详情");
		actionBar.setLeftActionButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
	}

	/**
	 * 帖子及其回复
	 */
	public void post() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("PostId", postId);
		httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.replyList, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtil.showToast(CardDetailsActivity.this, "请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				Log.i(tag, arg0.result);
				Base base = gson.fromJson(arg0.result, Base.class);
				// Code "0" shows the server message and leaves the screen unfilled.
				if ("0".equals(base.Code)) {
					ToastUtil.showToast(CardDetailsActivity.this, base.msg);
				} else {
					// showPost reads fields of PostInfo directly, so the reply must contain it.
					showPost(base.PostInfo);
					listview.setAdapter(new CardDetailsAdapter(CardDetailsActivity.this, base.UserPost));
				}
			}
		});
	}

	private void showPost(PostList post) {
		BitmapUtils bitmaputils = new BitmapUtils(this);
		bitmaputils.display(headimg, post.headPicture);
		nickname.setText(post.nickName);
		date.setText(post.PostTime);
		// Emoticon tags in the post body become inline images.
		content.setText(Expressions.replaceStrings(this, post.PostContent));
		ImageView[] imgs = { img1, img2, img3 };
		// Fills at most three image views in order and ignores extra URLs, e.g. 5 URLs fill img1
		// to img3. A null list shows none.
		for (int i = 0; post.PictureUrl != null && i < post.PictureUrl.size() && i < imgs.length; i++) {
			imgs[i].setVisibility(View.VISIBLE);
			bitmaputils.display(imgs[i], post.PictureUrl.get(i));
		}
	}

	/**
	 * 发送回复
	 */
	@OnClick(R.id.send)
	public void doClick(View v) {
		// Anyone not logged in is sent to the login screen and nothing is sent.
		if (Data.login != 1) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (StringUtil.isBlank(reply.getText().toString())) {
			ToastUtil.showToast(this, "回复内容不能为空");
		} else {
			dialog.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", Data.userId);
			params.addBodyParameter("PostId", postId);
			params.addBodyParameter("ReplyContent", reply.getText().toString());
			httputils.send(HttpRequest.HttpMethod.POST, HttpUrl.reply, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dialog.dismiss();
					ToastUtil.showToast(CardDetailsActivity.this, "请求失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					dialog.dismiss();
					Log.i(tag, arg0.result);
					Base base = gson.fromJson(arg0.result, Base.class);
					// The server message is shown on both success and failure.
					ToastUtil.showToast(CardDetailsActivity.this, base.msg);
					if (!"0".equals(base.Code)) {
						// On success the input is cleared and the whole post is reloaded, which
						// brings in the new reply.
						reply.setText("");
						post();
					}
				}
			});
		}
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
