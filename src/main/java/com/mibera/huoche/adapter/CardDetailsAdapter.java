/*
 * Backs the list of replies to one post. getCount and getItem read straight from the list given to
 * the constructor, and getView fills one row per reply. Rows are inflated once and then recycled,
 * each with a ViewHolder whose views xUtils injects by id and which is kept in the view's tag.
 * Reply text goes through Expressions.replaceStrings before display.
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
import com.mibera.huoceh.bean.UserPost;
import com.mibera.huoche.utils.Expressions;
import com.mibera.huoche.utils.StringUtil;
import com.mibera.truckplatformapp.R;

import java.util.List;

//卡片详情适配器
public class CardDetailsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is held by reference and must be non-null, because getCount calls size on it.
	 */
	private List<UserPost> userpost;

	public CardDetailsAdapter(Context context, List<UserPost> userpost) {
		this.context = context;
		this.userpost = userpost;
	}

	@Override
	public int getCount() {
		return userpost.size();
	}

	@Override
	public Object getItem(int position) {
		return userpost.get(position);
	}

	/**
	 * The position doubles as the id, so an id follows the slot in the list and not the reply.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the item root's layout params are not applied
			// against the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.card_details_item, null);
			// Binds the annotated holder fields to views inside this row. The holder is then kept
			// in the tag so later binds can skip the lookups.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Blank fields clear their view, so a recycled row shows nothing of an earlier reply.
		if (StringUtil.isNotBlank(userpost.get(position).headPicture)) {
			// A new BitmapUtils is created on each bind and loads the avatar URL into the view.
			new BitmapUtils(context).display(holder.headimg, userpost.get(position).headPicture);
		} else {
			holder.headimg.setImageDrawable(null);
		}
		if (StringUtil.isNotBlank(userpost.get(position).nickName)) {
			holder.nickname.setText(userpost.get(position).nickName);
		} else {
			holder.nickname.setText("");
		}
		if (StringUtil.isNotBlank(userpost.get(position).ReplyTime)) {
			holder.date.setText(userpost.get(position).ReplyTime);
		} else {
			holder.date.setText("");
		}
		if(StringUtil.isNotBlank(userpost.get(position).ReplyContent)){
			// The text is passed through Expressions.replaceStrings with the context instead of
			// being set raw.
			holder.content.setText(Expressions.replaceStrings(context,userpost.get(
					position).ReplyContent));
		} else {
			holder.content.setText("");
		}
		
		
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.reply_headimg)
		public ImageView headimg;
		@ViewInject(R.id.reply_name)
		public TextView nickname;
		@ViewInject(R.id.reply_date)
		public TextView date;
		@ViewInject(R.id.reply_content)
		public TextView content;
	}
}
