/*
 * Lists the user's own replies. Each row shows the avatar, name and time, the reply text with a
 * label and run through Expressions.replaceStrings, an optional picture, and the content of the
 * post replied to. The list can be replaced through setMyreply and is read on each getView call.
 * Rows are recycled through an injected ViewHolder held in the view's tag, so each bind resets
 * every view it fills.
 */
package com.mibera.huoche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mibera.huoceh.bean.Reply;
import com.mibera.huoche.utils.Expressions;
import com.mibera.huoche.utils.StringUtil;
import com.mibera.truckplatformapp.R;

import java.util.List;

public class MyReturnAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and must be non-null, because getCount calls size on it.
	 */
	private List<Reply> myreply;

	public List<Reply> getMyreply() {
		return myreply;
	}

	public void setMyreply(List<Reply> myreply) {
		this.myreply = myreply;
	}

	public MyReturnAdapter(Context context, List<Reply> myreply) {
		this.context = context;
		this.myreply = myreply;
	}

	@Override
	public int getCount() {
		return myreply.size();
	}

	@Override
	public Object getItem(int position) {
		return myreply.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myreturn_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The picture is hidden first and shown again only when a URL exists, so a recycled row
		// never keeps an earlier image visible.
		holder.pictureurl.setVisibility(View.GONE);
		if (StringUtil.isNotBlank(myreply.get(position).headPicture)) {
			new BitmapUtils(context).display(holder.headimg,
					myreply.get(position).headPicture);
		} else {
			// Clearing the drawable stops a recycled row from keeping a previous avatar.
			holder.headimg.setImageDrawable(null);
		}
		if (StringUtil.isNotBlank(myreply.get(position).nickName)) {
			holder.nickName.setText(myreply.get(position).nickName);
		} else {
			holder.nickName.setText("");
		}
		if (StringUtil.isNotBlank(myreply.get(position).ReplyTime)) {

			holder.replytime.setText(myreply.get(position).ReplyTime);
		} else {
			holder.replytime.setText("");
		}
		if (StringUtil.isNotBlank(myreply.get(position).ReplyContent)) {
			// Example: text "ok" becomes "回复:  ok", with two spaces, before expression
			// replacement, so the label goes through replaceStrings as well.
			String replace = "回复:  "+myreply.get(position).ReplyContent;
			holder.replycontent.setText(Expressions.replaceStrings(context, replace));
			holder.replycontent.setVisibility(View.VISIBLE);
		} else {
			// Blank text hides the view entirely instead of leaving an empty line, unlike the
			// other text fields.
			holder.replycontent.setVisibility(View.GONE);
		}
		if (StringUtil.isNotBlank(myreply.get(position).PictureUrl)) {
			new BitmapUtils(context).display(holder.pictureurl,
					myreply.get(position).PictureUrl);
			holder.pictureurl.setVisibility(View.VISIBLE);
		}

		// A blank post content clears the view so a recycled row does not show the content of an
		// earlier post.
		if (StringUtil.isNotBlank(myreply.get(position).PostContent)) {

			holder.postcontent.setText(myreply.get(position).PostContent);
		} else {
			holder.postcontent.setText("");
		}

		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.reply_headimg)
		public ImageView headimg;
		@ViewInject(R.id.reply_name)
		public TextView nickName;
		@ViewInject(R.id.reply_date)
		public TextView replytime;
		@ViewInject(R.id.reply_content)
		public TextView replycontent;
		@ViewInject(R.id.community_img)
		public ImageView pictureurl;
		@ViewInject(R.id.community_content)
		public TextView postcontent;
	}
}
