/*
 * Shows a bottom action sheet offering a phone number and a cancel row, and opens the phone dialer
 * for that number. The instance is itself the click listener for all three rows. showDialog
 * inflates a new layout on each call into the single Dialog made by the constructor, and onClick
 * dismisses that same dialog.
 */
package com.mibera.huoche.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibera.truckplatformapp.R;

public class CallPhoneDialog implements View.OnClickListener {
	private Dialog dialog;// 对话框
	private Context mContext;

	/**
	 * This number is both shown on the first row and put in the tel: URI that onClick dials.
	 */
	private String mobilePhone = "13800000000";
	public CallPhoneDialog(Context context) {
		mContext = context;
		dialog = new Dialog(mContext, R.style.ActionSheet);
	}

	public Dialog showDialog() {
		LinearLayout menuLayout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.layout_actionsheet_call, null);
		// A minimum width larger than any screen makes the sheet take the full width the window
		// allows.
		menuLayout.setMinimumWidth(10000);
		TextView tvMobilePhone = menuLayout
				.findViewById(R.id.call_tvmobilephone_id);
		TextView tvOfficePhone = menuLayout
				.findViewById(R.id.call_tvofficephone_id);
		TextView tvCancel = menuLayout
				.findViewById(R.id.call_tvcancle_id);
		tvMobilePhone.setText(mobilePhone+"    (移动电话)");
		tvMobilePhone.setOnClickListener(this);
		tvOfficePhone.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = -100; // 新位置X坐标
		lp.y = -1000; // 新位置Y坐标
		lp.gravity = Gravity.BOTTOM;// 显示在屏幕底部
		// Position and gravity are applied before the content is set and the dialog shown, so the
		// sheet opens at the bottom.
		dialog.onWindowAttributesChanged(lp);
		dialog.setContentView(menuLayout);
		dialog.show();
		return dialog;

	}

	// 创建一个接口，供使用者实现功能
	public interface onSelectItem {
		public void setOnSelectClick(int selectItem);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_tvmobilephone_id:// 号码行与呼叫行都拨打该号码
		case R.id.call_tvofficephone_id:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + mobilePhone));
			mContext.startActivity(callIntent);
			dialog.dismiss();
			break;
		case R.id.call_tvcancle_id:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

}
