// Stand-in for the pull-to-refresh list library (not served by any registry): it is the app's own
// XListView under another name; only what this app calls.
package com.hebg3.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;

import com.mibera.huoche.view.XListView;

public class RefreshListView extends XListView {

	public interface RefreshListViewListener extends XListView.IXListViewListener {
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListViewListener(RefreshListViewListener listener) {
		setXListViewListener(listener);
	}
}
