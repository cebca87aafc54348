/*
 * Shows community posts in a pull-to-refresh list that loads them page by page from the server,
 * and lets the user search posts by content. onStart and onRefresh reset the page counter to 1 and
 * onLoadMore raises it; each sends the page as "p" through post. post parses the JSON reply with
 * Gson into Base and appends each non-empty page to the accumulated list. A search goes through
 * search instead, shows its own results and turns paging off until the next onStart. The fields
 * page, list, params and adapter are shared by all these paths.
 */
package com.mibera.huoche.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hebg3.refreshlistview.RefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mibera.huoceh.bean.Base;
import com.mibera.huoceh.bean.Data;
import com.mibera.huoceh.bean.PostList;
import com.mibera.huoche.adapter.CommunityAdapter;
import com.mibera.huoche.dialog.WaitDialog;
import com.mibera.huoche.utils.HttpUrl;
import com.mibera.huoche.utils.MyApplication;
import com.mibera.huoche.utils.ToastUtil;
import com.mibera.huoche.view.ZkActionBar;
import com.mibera.truckplatformapp.LoginActivity;
import com.mibera.truckplatformapp.PostingActivity;
import com.mibera.truckplatformapp.R;

import java.util.ArrayList;
import java.util.List;

public class Community extends Fragment implements RefreshListView.RefreshListViewListener {
    @ViewInject(R.id.actionbar)
    private ZkActionBar actionBar;
    @ViewInject(R.id.searchEdit)
    private EditText search;
    @ViewInject(R.id.ly_content)
    private LinearLayout ly_content;
    @ViewInject(R.id.nowifi)
    private LinearLayout nowifi;
    private String tag = "Community";
    /**
     * Page number sent as "p": set to 1 by onStart and onRefresh, raised by onLoadMore, and
     * lowered again by a failed request while above 1.
     */
    private int page;
    @ViewInject(R.id.listview)
    private RefreshListView listview;
    private WaitDialog dialog;
    private CommunityAdapter adapter;
    private View view;
    private RequestParams params;
    /**
     * Posts gathered over all pages loaded since onStart last replaced this list; each non-empty
     * page is appended here.
     */
    private List<PostList> list = new ArrayList<PostList>();
    /**
     * Last page or search result as parsed from the server reply.
     */
    private List<PostList> postList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.community_main, null);
        // Injection has to come before initActionbar and the listview calls, which use the
        // injected fields.
        ViewUtils.inject(Community.this, view);
        initActionbar();
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setOnRefreshListViewListener(this);
        // The wait dialog is made here because onStart, which runs after this, shows it.
        dialog = new WaitDialog(getActivity());
        return view;
    }

    /**
     * Any editor action, not only the search key, sends the query. After a search, pull refresh
     * and load-more stay off until the fragment starts again.
     */
    public void editsearch() {
        // Each online onStart calls this again, and the new listener replaces the earlier one on
        // the same EditText.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                params = new RequestParams();
                params.addBodyParameter("PostContent", search.getText().toString());
                search(params, HttpUrl.selectpost);
                listview.setPullLoadEnable(false);
                listview.setPullRefreshEnable(false);
                return true;
            }
        });
    }

    /**
     * This runs every time the fragment starts, so returning to it always reloads from page 1 into
     * a new, empty list, with pull refresh and load-more on again.
     */
    @Override
    public void onStart() {
        list = new ArrayList<PostList>();
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        page = 1;
        params = new RequestParams();
        params.addBodyParameter("p", page + "");
        // When offline, no request is sent and this start does not set up the search listener;
        // only the no-network view is shown.
        if (MyApplication.getInstance().isNetworkConnected(getActivity())) {
            nowifi.setVisibility(View.GONE);
            ly_content.setVisibility(View.VISIBLE);
            // Shown before the request; both the failure and success callbacks of post dismiss it.
            dialog.show();
            post(params, HttpUrl.Community);
            editsearch();
        } else {
            nowifi.setVisibility(View.VISIBLE);
            ly_content.setVisibility(View.GONE);
        }
        super.onStart();
    }

    private void initActionbar() {
        actionBar.setTitle("社区");
        actionBar.hideLeftActionButton();
        actionBar.setRightIconActionButton(R.drawable.pencil,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Data.login equal to 1 opens the posting screen; any other value sends
                        // the user to log in first, with the same slide animation either way.
                        if (Data.login == 1) {
                            startActivity(new Intent(getActivity(),
                                    PostingActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(),
                                    LoginActivity.class));
                        }
                        getActivity().overridePendingTransition(
                                R.anim.slide_right_in, R.anim.suo_xiao_08);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // adapter stays null until a non-empty page or search result has been shown, so the guard
        // avoids clearing a missing adapter.
        if (adapter != null) {
            adapter.getPostList().clear();
            adapter.notifyDataSetChanged();
        }
        // Load-more is switched back on because a "0" reply or a search may have turned it off.
        listview.setPullLoadEnable(true);
        page = 1;
        params = new RequestParams();
        params.addBodyParameter("p", page + "");
        post(params, HttpUrl.Community);
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request and is rolled back if it fails.
        page++;
        // For example, after page 2 has loaded, page becomes 3 and "p" is "3"; if that request
        // fails, page drops back to 2 so the next pull asks for 3 again.
        params = new RequestParams();
        /* 进行网络请求 */
        params.addBodyParameter("p", page + "");
        post(params, HttpUrl.Community);
    }

    private void onLoad() {
        // Both indicators are stopped since this is called after either a refresh or a load-more;
        // search does not call it.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    public void post(RequestParams params, String url) {
        postList = new ArrayList<PostList>();
        final Gson gson = new Gson();
        HttpUtils httputils = new HttpUtils();
        httputils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.dismiss();
                        ToastUtil.showToast(getActivity(), "请检查网络");
                        // Only a load-more past page 1 has a raised counter to undo, and the guard
                        // keeps page at 1 or above.
                        if (page > 1) {
                            page--;
                        }
                        onLoad();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dialog.dismiss();
                        Log.i(tag, arg0.result);
                        Base base = gson.fromJson(arg0.result, Base.class);
                        // Code "0" means there are no more posts, so load-more is turned off.
                        if ("0".equals(base.Code)) {
                            ToastUtil.showToast(getActivity(), "暂无更多信息");
                            listview.setPullLoadEnable(false);
                            onLoad();
                        } else {
                            postList = base.PostList;
                            if (postList.size() > 0) {
                                // The page is appended and the adapter rebuilt over the whole
                                // list, then the selection jumps to the first new post. For
                                // example, with 10 posts shown and 10 more received, list holds 20
                                // and the selection is 20 - 10 = 10.
                                list.addAll(postList);
                                adapter = new CommunityAdapter(getActivity(), list);
                                listview.setAdapter(adapter);
                                listview.setSelection(list.size() - postList.size());
                            } else {
                                // An empty page keeps the earlier posts and scrolls to the end;
                                // with nothing loaded at all, no adapter is set.
                                if (list.size() > 0) {
                                    adapter = new CommunityAdapter(getActivity(), list);
                                    listview.setAdapter(adapter);
                                    listview.setSelection(list.size());
                                }
                            }
                            onLoad();
                        }
                    }
                });
    }

    public void search(RequestParams params, String url) {
        // Search never calls onLoad, so any running refresh or load-more indicator is stopped up
        // front; page is left as it is.
        listview.stopLoadMore();
        listview.stopRefresh();
        postList = new ArrayList<PostList>();
        final Gson gson = new Gson();
        HttpUtils httputils = new HttpUtils();
        httputils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A failed search leaves both pull gestures off, as editsearch set them,
                        // until the next onStart.
                        dialog.dismiss();
                        ToastUtil.showToast(getActivity(), "请检查网络");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dialog.dismiss();
                        Log.i(tag, arg0.result);
                        Base base = gson.fromJson(arg0.result, Base.class);
                        if ("0".equals(base.Code)) {
                            // A "0" reply shows the server's message and leaves the current list
                            // on screen.
                            ToastUtil.showToast(getActivity(), base.msg);
                            listview.setPullLoadEnable(false);
                        } else {
                            postList = base.PostList;
                            // The query is cleared and the keyboard is hidden only on a non-"0" reply.
                            search.setText("");
                            InputMethodManager imm = ((InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE));
                            // The keyboard is hidden only when the input method reports itself
                            // active.
                            boolean isOpen = imm.isActive();
                            if (isOpen) {
                                imm.hideSoftInputFromWindow(search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            if (postList.size() > 0) {
                                // Results get their own adapter, so the paged list field stays as
                                // it was, and both pull gestures are turned off.
                                adapter = new CommunityAdapter(getActivity(), postList);
                                listview.setAdapter(adapter);
                                listview.setPullRefreshEnable(false);
                                listview.setPullLoadEnable(false);
                            }
                        }
                    }
                });
    }

}
