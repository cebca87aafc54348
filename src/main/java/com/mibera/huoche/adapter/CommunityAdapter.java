/*
 * Backs the community post list. Each row shows the poster's avatar, name, time, text, reply count
 * and up to three post images, and a tap on the row opens CardDetailsActivity with the post's
 * PostId. The list can be swapped through setPostList, and getView reads it on each call. Rows are
 * recycled through an injected ViewHolder kept in the view's tag. Before each bind the three image
 * slots are hidden and gathered into imglist, so the URL list can fill them by index.
 */
package com.mibera.huoche.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mibera.huoceh.bean.PostList;
import com.mibera.truckplatformapp.CardDetailsActivity;
import com.mibera.truckplatformapp.R;

import java.util.ArrayList;
import java.util.List;

//社区界面适配器
public class CommunityAdapter extends BaseAdapter {
	private Context context;
	private List<PostList> postList;
	/**
	 * Scratch list of the current row's three image views. It is rebuilt on every getView call and
	 * holds no state between rows.
	 */
	private List<ImageView> imglist;
	private LayoutInflater lif;

	public List<PostList> getPostList() {
		return postList;
	}

	public void setPostList(List<PostList> postList) {
		this.postList = postList;
	}

	public CommunityAdapter(Context context, List<PostList> postList) {
		this.context = context;
		this.postList = postList;
		
	}

	@Override
	public int getCount() {
		return postList.size();
	}

	@Override
	public Object getItem(int position) {
		return postList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// After the first call the same list object is cleared and reused, not reallocated.
		if (imglist == null) {
			imglist = new ArrayList<>();
		} else {
			imglist.clear();
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.community_main_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hiding all three first keeps a recycled row from showing the images of an earlier post.
		// Only slots that get a URL are made visible again.
		holder.postimg1.setVisibility(View.GONE);
		holder.postimg2.setVisibility(View.GONE);
		holder.postimg3.setVisibility(View.GONE);
		// This order fixes the mapping: URL 0 goes to postimg1, URL 1 to postimg2 and URL 2 to
		// postimg3.
		imglist.add(holder.postimg1);
		imglist.add(holder.postimg2);
		imglist.add(holder.postimg3);
		new BitmapUtils(context).display(holder.img,
				postList.get(position).headPicture);
		holder.title.setText(postList.get(position).nickName);
		holder.date.setText(postList.get(position).PostTime);
		holder.content.setText(postList.get(position).PostContent);
		holder.huitie.setText("回帖数:" + postList.get(position).ReplyCount);
		if (postList.get(position).PictureUrl != null) {
			// Entry i fills image view i, so only the first three entries are shown. Null
			// entries leave their slot hidden.
			for (int i = 0; i < postList.get(position).PictureUrl.size() && i < imglist.size(); i++) {
				// Example: with four URLs where entry 1 is null, postimg1 and postimg3 are shown,
				// postimg2 stays hidden and the fourth URL is ignored.
				if (postList.get(position).PictureUrl.get(i) != null) {
					imglist.get(i).setVisibility(View.VISIBLE);
					new BitmapUtils(context).display(imglist.get(i),
							postList.get(position).PictureUrl.get(i));
				}

			}
		}
		// A new listener is set on every bind and captures this bind's position, so a recycled row
		// opens the post it currently shows.
		holder.ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, CardDetailsActivity.class);
				// The post is looked up again from postList at click time, so a list replaced
				// before the click decides which PostId is sent.
				intent.putExtra("PostId", postList.get(position).PostId);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.suo_xiao_08);
			}
		});

		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.community_headimg)
		public  ImageView img;
		@ViewInject(R.id.community_title)
		public TextView title;
		@ViewInject(R.id.community_data)
		public TextView date;
		@ViewInject(R.id.community_content)
		public TextView content;
		@ViewInject(R.id.postingimg1)
		public ImageView postimg1;
		@ViewInject(R.id.postingimg2)
		public ImageView postimg2;
		@ViewInject(R.id.postingimg3)
		public ImageView postimg3;
		@ViewInject(R.id.returncard)
		public TextView huitie;
		@ViewInject(R.id.huifu)
		public TextView huifu;
		/**
		 * Root layout of the row, and the click target for the whole row.
		 */
		@ViewInject(R.id.ly)
		private LinearLayout ly;
	}
}
