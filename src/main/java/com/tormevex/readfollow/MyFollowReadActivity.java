/*
 * Lists the follow-read items saved for the logged-in user, read from the local database rather
 * than the server. Swipe-to-refresh reloads them, and a long press offers removal. loadOldData
 * runs on the first resume and on every refresh or load-more, clearing the adapter and refilling
 * it. Removal asks the server first and drops the row only after the response arrives. Page start
 * and end are reported to the analytics agent on resume and pause.
 */
package com.tormevex.readfollow;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.OnHttpCallBack;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.WaitDialog;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyFollowReadActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    private EListView mListView;
    private TextView desc;

    private View listViewBtn;
    private SwipeRefreshLayout mSwipeLayout;

    Handler handler = new Handler();
    /**
     * Backing list for the adapter; the long-press handler indexes into it directly.
     */
    List<FollowRead> items = new ArrayList<FollowRead>();
    private FollowReadIndexAdapter mAdapter;
    /**
     * Makes onResume load the rows only once; later reloads come from a swipe.
     */
    private boolean isFirstFlag = true;

    @Override
    public void onRefresh() {
        loadOldData();
    }

    @Override
    public void onLoadMore() {
        loadOldData();
    }

    /**
     * Used by both refresh and load-more. With no user logged in, the screen closes. The rows are
     * replaced by what the database holds.
     */
    final void loadOldData() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，谢谢");
            finish();
            return;
        }

        // Reads up to 1000 rows from offset 0 in one call, so load-more returns the same rows as a
        // refresh.
        List<FollowRead> datas = FollowReadHSQLDataMan.getDbDataManager().listFollowReads(user.getOpenId(), 0, 1000);
        // Clearing first means an empty or null read leaves the list empty.
        clearData();
        if (datas != null && datas.size() > 0) {
            refreshPullData(datas);
        }
        // The database read is synchronous, so the spinner can stop right away.
        mSwipeLayout.setRefreshing(false);
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts rows at the top instead of appending them; a null or empty list is ignored.
     */
    public void refreshPullDataAtHead(List<FollowRead> datas) {
        if (datas == null || datas.size() < 1) return;

        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAllAtHead(datas);
    }

    public void refreshPullData(List<FollowRead> datas) {
        if (datas == null || datas.size() < 1) return;

        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAll(datas);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followread_favorite);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (EListView) findViewById(R.id.xListView);
        mAdapter = new FollowReadIndexAdapter(this, items);
        mListView.setAdapter(mAdapter);
        // The list's own pull gestures are off; the swipe layout handles refreshing.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted, and a position outside the items is not consumed, so
                // the long press falls through.
                final int pos = (int) (position - mListView.getHeaderViewsCount());
                if (pos < 0 || pos >= items.size()) {
                    return false;
                }

                LongClickMenuUtil.longClickFollowRead(MyFollowReadActivity.this, items.get(pos), new OnRemove<FollowRead>() {
                    @Override
                    public void remove(final FollowRead obj) {
                        // The wait dialog stays up until the server responds.
                        final WaitDialog progressDialog = new WaitDialog(MyFollowReadActivity.this, "读取中...");
                        progressDialog.show();

                        FollowReadDataMan.getDataMan().removeFollowRead(obj.getId() + "", new OnHttpCallBack<String>() {
                            @Override
                            public void onResponse(String result) {
                                // Removes the row by the position captured at the long press.
                                mAdapter.remove(pos);
                                mAdapter.notifyDataSetChanged();

                                progressDialog.dismiss();
                            }
                        });
                    }
                });

                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking runs on each resume and is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("indexfragment"); //统计页面
        if (isFirstFlag) {
            isFirstFlag = false;
            loadOldData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }
}
