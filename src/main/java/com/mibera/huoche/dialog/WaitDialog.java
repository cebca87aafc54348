/*
 * Dialog whose look comes wholly from the MyDialog style and dialog_layout; the activities show it
 * before a request and dismiss it in both request callbacks.
 */
package com.mibera.huoche.dialog;

import android.app.Dialog;
import android.content.Context;

import com.mibera.truckplatformapp.R;

/**
 * 等待框。加载数据时，提示用户等待
 */
public class WaitDialog extends Dialog {

	public WaitDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_layout);
	}
}
