/*
 * Feeds a list view with one row per ProductList entry, showing its picture, title, store price
 * and reservation price. getView builds each row from scratch and marks it with a new-item badge
 * when the product id appears in the static Services.listStr list shared with the Services
 * fragment. It also wires two click targets that open ServiceDetailsActivity with the product id.
 * The context given to the constructor both inflates rows and starts the detail screen.
 */
package com.mibera.huoche.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mibera.huoceh.bean.ProductList;
import com.mibera.huoche.fragment.Services;
import com.mibera.truckplatformapp.R;
import com.mibera.truckplatformapp.ServiceDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务
 */
public class ServiceAdapter extends BaseAdapter {

    private Context context;
    private List<ProductList> productlist;
    private LayoutInflater lif;
    private List<String> list;
    private String userCount;

    /**
     * The context must be an Activity, because row clicks cast it to Activity to set the
     * transition animation.
     */
    public ServiceAdapter(Context context, List<ProductList> productlist,
                          String userCount) {
        list = new ArrayList<String>();
        this.context = context;
        this.productlist = productlist;
        this.userCount = userCount;
        lif = LayoutInflater.from(context);
    }

    public List<ProductList> getProductlist() {
        return productlist;
    }

    /**
     * Swapping the list does not redraw anything; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setProductlist(List<ProductList> productlist) {
        this.productlist = productlist;
    }

    @Override
    public int getCount() {
        return productlist.size();
    }

    @Override
    public Object getItem(int position) {
        return productlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    /**
     * ViewUtils.inject fills these fields from the service_list_item view ids named in the
     * annotations.
     */
    class ViewHolder {
        @ViewInject(R.id.img)
        private ImageView proimg;
        @ViewInject(R.id.name)
        private TextView title;
        @ViewInject(R.id.storeprice)
        private TextView mprice;
        @ViewInject(R.id.yuyueprice)
        private TextView yprice;
        @ViewInject(R.id.next)
        private ImageView next;
        @ViewInject(R.id.ly)
        private RelativeLayout ly;
        @ViewInject(R.id.zuixin)
        private ImageView zuixin;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every call inflates a new row and a new holder, so badge
        // visibility and listeners from another product cannot leak into this row.
        ViewHolder holder = new ViewHolder();
        convertView = lif.inflate(R.layout.service_list_item, null);
        ViewUtils.inject(holder, convertView);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.display(holder.proimg, productlist.get(position).Picurl);
        holder.title.setText(productlist.get(position).ProTitle);
        holder.mprice.setText("门市价 ¥" + productlist.get(position).ProGateprice);
        holder.yprice.setText("预约价 ¥"
                + productlist.get(position).ProReservation);
        // mark products whose id is in the list of new entries
        if (Services.listStr.size() > 0) {
            // Every id in listStr is compared with this product's ProId by equals, and a match
            // only ever turns the badge on. For example, with listStr holding "12" and "40", a
            // product with ProId "40" matches on the second pass and shows the badge.
            for (int i = 0; i < Services.listStr.size(); i++) {
                if (Services.listStr.get(i).equals(productlist.get(position).ProId)) {
                    Log.d("huoche", productlist.get(position).ProId);
                    holder.zuixin.setVisibility(View.VISIBLE);
                }
            }
        }
        // The arrow sends only ProId and uses the default transition.
        holder.next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServiceDetailsActivity.class);
                intent.putExtra("ProId", productlist.get(position).ProId);
                context.startActivity(intent);
            }
        });
        // Tapping the row sends ProId and title and slides the details screen in.
        holder.ly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServiceDetailsActivity.class);
                intent.putExtra("ProId", productlist.get(position).ProId);
                intent.putExtra("title", productlist.get(position).ProTitle);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(
                        R.anim.slide_right_in, R.anim.suo_xiao_08);
            }
        });
        return convertView;
    }

}
