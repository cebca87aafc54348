/*
 * Shows repayment records, one row per product, turning each string field into labelled text:
 * total amount, this period's amount, due date, remaining amount and months still to pay. Items
 * come straight from the constructor's list. Rows are recycled through an injected ViewHolder
 * stored in the view's tag. A blank field clears its view instead of printing a bare label or
 * suffix.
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
import com.mibera.huoceh.bean.MyProduct;
import com.mibera.huoche.utils.StringUtil;
import com.mibera.truckplatformapp.R;

import java.util.List;

//还款界面
public class RepaymentAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and must be non-null, because getCount calls size on it.
	 */
	private List<MyProduct> product;

	public RepaymentAdapter(Context context, List<MyProduct> product) {
		this.context = context;
		this.product = product;
	}

	@Override
	public int getCount() {
		return product.size();
	}

	@Override
	public Object getItem(int position) {
		return product.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A null parent means the item root's layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.repayment_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Blank fields clear their view, so a recycled row shows nothing of an earlier product.
		if (StringUtil.isNotBlank(product.get(position).ProName)) {
			holder.carname.setText(product.get(position).ProName);
		} else {
			holder.carname.setText("");
		}
		if (StringUtil.isNotBlank(product.get(position).AllPaid)) {
			
			// Example: AllPaid "12000" shows as "总金额: 12000元". The value is neither parsed nor
			// formatted.
			holder.carprice.setText("总金额: "+product.get(position).AllPaid+"元");
		} else {
			holder.carprice.setText("");
		}
		if (StringUtil.isNotBlank(product.get(position).ThisMoney)) {
			// Only a 元 suffix is added, so "800" shows as "800元".
			holder.themonth_price.setText(product.get(position).ThisMoney+"元");
		} else {
			holder.themonth_price.setText("");
		}
		if(StringUtil.isNotBlank(product.get(position).Expiratetime)){
			holder.repayment_date.setText(product.get(position).Expiratetime);
		} else {
			holder.repayment_date.setText("");
		}
		if(StringUtil.isNotBlank(product.get(position).LastMoney)){
			// LastMoney goes between a label and a 元 suffix, for example "剩余: 3000元".
			holder.lastmoney.setText("剩余: "+product.get(position).LastMoney+"元");
		} else {
			holder.lastmoney.setText("");
		}
		if(StringUtil.isNotBlank(product.get(position).NeedTime)){
			// Example: NeedTime "6" shows as "还需还款: 6个月".
			holder.need_month.setText("还需还款: "+product.get(position).NeedTime+"个月");
		} else {
			holder.need_month.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.carname)
		public TextView carname;
		@ViewInject(R.id.carprice)
		public TextView carprice;
		@ViewInject(R.id.themonth_price)
		public TextView themonth_price;
		@ViewInject(R.id.repayment_date)
		public TextView repayment_date;
		/**
		 * Bound to the last_money id in repayment_item.
		 */
		@ViewInject(R.id.last_money)
		public  TextView lastmoney;
		@ViewInject(R.id.need_month)
		public TextView need_month;
	}
}
