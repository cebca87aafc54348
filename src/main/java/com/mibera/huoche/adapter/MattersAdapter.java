/*
 * Shows a list of event records as rows of name, expiry text and remaining count with a 天 suffix.
 * Counts and items come straight from the list passed in. Rows are recycled through an
 * xUtils-injected ViewHolder kept in the view's tag.
 */
package com.mibera.huoche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mibera.huoceh.bean.MyEven;
import com.mibera.huoche.utils.StringUtil;
import com.mibera.truckplatformapp.R;

import java.util.List;

public class MattersAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Named after its element type. It holds the caller's list by reference, and the list must be
	 * non-null for getCount.
	 */
	private List<MyEven> MyEven;

	public MattersAdapter(Context context, List<MyEven> MyEven) {
		this.context = context;
		this.MyEven = MyEven;
	}

	@Override
	public int getCount() {
		return MyEven.size();
	}

	@Override
	public Object getItem(int position) {
		return MyEven.get(position);
	}

	/**
	 * The position doubles as the id.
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
			// A null parent means the item root's layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.matters_main_item, null);
			// Binds the holder fields to this row's views before the holder is stored in the tag
			// for reuse.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Blank fields clear their view, so a recycled row shows nothing of an earlier event.
		if (StringUtil.isNotBlank(MyEven.get(position).EventName)) {
			holder.evenName.setText(MyEven.get(position).EventName);
		} else {
			holder.evenName.setText("");
		}
		if (StringUtil.isNotBlank(MyEven.get(position).Expire)) {
			holder.evendate.setText(MyEven.get(position).Expire);
		} else {
			holder.evendate.setText("");
		}
		if(StringUtil.isNotBlank(MyEven.get(position).Surplus)){
			// Surplus is appended to 天 without parsing, so "5" shows as "5天" and non-numeric text
			// passes through unchanged.
			holder.lastdate.setText(MyEven.get(position).Surplus+"天");
		} else {
			holder.lastdate.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.remind_matters)
		public TextView evenName;
		@ViewInject(R.id.matters_date)
		public TextView evendate;
		@ViewInject(R.id.matters_lastdate)
		public TextView lastdate;

	}
}
