/*
 * Lists the user's own posts in the same row shape as the community list: avatar, name, time,
 * text, reply count and up to three images. A tap opens CardDetailsActivity for the post's PostId.
 * The list can be replaced through setMypost and is read on each bind and again at click time.
 * Rows are recycled through an injected ViewHolder kept in the view's tag. The three image views
 * are hidden and then gathered into imglist in order, so the URLs fill them by index.
 */
package com.mibera.huoche.adapter;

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

public class MypostAdapter extends BaseAdapter {
	private Context context;
	private List<PostList> mypost;
	/**
	 * Scratch list of the current row's image views. It is refilled on each getView call and holds
	 * no state between rows.
	 */
	private List<ImageView> imglist;

	public List<PostList> getMypost() {
		return mypost;
	}

	public void setMypost(List<PostList> mypost) {
		this.mypost = mypost;
	}

	public MypostAdapter(Context context, List<PostList> mypost) {
		this.context = context;
		this.mypost = mypost;
	}

	@Override
	public int getCount() {
		return mypost.size();
	}

	@Override
	public Object getItem(int position) {
		return mypost.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Created once and then cleared on each bind.
		if(imglist == null){
			imglist = new ArrayList<>();
		}else{
			imglist.clear();
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mypost_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resets every slot so a recycled row shows no images from the post it showed before.
		holder.postimg1.setVisibility(View.GONE);
		holder.postimg2.setVisibility(View.GONE);
		holder.postimg3.setVisibility(View.GONE);
		// The order sets the index mapping from URL i to postimg(i+1).
		imglist.add(holder.postimg1);
		imglist.add(holder.postimg2);
		imglist.add(holder.postimg3);
		new BitmapUtils(context).display(holder.img,mypost.get(position).headPicture);
		holder.title.setText(mypost.get(position).nickName);
		holder.date.setText(mypost.get(position).PostTime);
		holder.content.setText(mypost.get(position).PostContent);
		holder.huitie.setText("回帖数:"+mypost.get(position).ReplyCount);
		// Entry i fills image view i, so only the first three URLs are shown. Null entries are
		// not skipped here.
		if(mypost.get(position).PictureUrl != null&&mypost.get(position).PictureUrl.size() > 0){
			// Example: two URLs show postimg1 and postimg2 and leave postimg3 hidden, and five
			// URLs stop after the third.
			for (int i = 0; i < mypost.get(position).PictureUrl.size() && i < imglist.size(); i++) {
				imglist.get(i).setVisibility(View.VISIBLE);
				new BitmapUtils(context).display(imglist.get(i),mypost.get(position).PictureUrl.get(i));
			}
		}
		// The listener captures this bind's position and reads mypost when clicked, so a list
		// replaced in between decides the PostId.
		holder.ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,CardDetailsActivity.class);
				intent.putExtra("PostId", mypost.get(position).PostId);
				// No custom transition is applied here, unlike in the community list.
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.community_headimg)
		public ImageView img;
		@ViewInject(R.id.community_name)
		public TextView title;
		@ViewInject(R.id.community_date)
		public TextView date;
		@ViewInject(R.id.community_content)
		public TextView content;
		@ViewInject(R.id.postingimg1)
        public ImageView postimg1;
        @ViewInject(R.id.postingimg2)
        public ImageView postimg2;
        @ViewInject(R.id.postingimg3)
        public ImageView postimg3;
        @ViewInject(R.id.seereturncard)
    	public TextView huitie;
        @ViewInject(R.id.chakanhuitie)
    	public TextView chakanhuiti;
        /**
         * Root layout of the row, and the click target for the whole row.
         */
        @ViewInject(R.id.genbuju)
        public LinearLayout ly;
	}
}
