/*
 * Shows a list of listen menus grouped under category header rows, with swipe-to-refresh. On the
 * first resume it fills the list from a JSON array saved in preferences, then requests fresh
 * menus. Each successful response is saved back under the same key and goes through the same path,
 * refreshPullData, which uses fixListMenu to insert header rows before handing the list to the
 * adapter. Tapping a header opens a category screen; tapping a menu opens its file list.
 */
package com.tormevex.listen;

import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.view.BaseVisualizerView;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.ListenMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenRadioActivity extends ETActivity implements  SwipeRefreshLayout.OnRefreshListener,EListView.IXListViewListener{
    EListView mListView;
    BaseVisualizerView mBaseVisualizerView;
    private long maxNewsId = 0;
    ListenAdapter<ListenMenu> mAdapter;

    private int fromIndex = 0;
    SwipeRefreshLayout mSwipeLayout;
    private int size = 10;
    private boolean pullLoadFlag = true;
    /**
     * Makes refreshDatas load the cache and send the first request only on the first onResume.
     */
    private boolean isFirst = true;
    private boolean parentCallBack = true;
    private View listViewBtn;
    private View indexRightBtn;
    private View titleBar;
    private Visualizer mVisualizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listenradio);

        listViewBtn = findViewById(R.id.listViewBtn);
        mListView = (EListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mAdapter = new ListenAdapter<ListenMenu>(this, new ArrayList<ListenMenu>());
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        titleBar = findViewById(R.id.titleBar);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int pattern = position - 1;
                // The adapter index is one less than the list position, and a null item ends the
                // click without navigating.
                ListenMenu total = (ListenMenu) mAdapter.getItem(position - 1);
                if (total == null) return;

                // Category header rows have no category of their own
                if (total.getCategory() == null) {
                    ListenForwardHelper.toListenCategoryActivity(ListenRadioActivity.this, total.getMenuName());
                } else {
                    // Real menus carry a category, so they open their file list by id and pass the
                    // whole menu along.
                    ListenForwardHelper.toListenListFileActivity(ListenRadioActivity.this, total.getId(), total.getMenuName(), total);
                }
            }
        });
        // This last setPullLoadEnable call wins, so load-more stays off, and onLoadMore does
        // nothing anyway.
        mListView.setPullLoadEnable(false);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);

        // Scheme colors for animation
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDatas();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    public void refreshDatas() {
        // Later resumes do nothing, so after the first one, new data comes only from a swipe
        // refresh.
        if (isFirst) {
            isFirst = false;
            loadCache();
            onLoad();
            return;
        }
    }

    public void loadCache() {
        try {
            String key = "listenradio_index_menus";
            Class cls = ListenMenu.class;
            // The cache holds a bare JSON array, defaulting to "[]", so it is wrapped as the
            // "datas" field for fillMapByReflect; an empty cache gives an empty list, and
            // refreshPullData passes that through without adding headers.
            String json = "{\"datas\":" + ListenDataMan.getListenDataMan().getPref(key, "[]") + "}";
            Map mapMenus = ReflectionUtil.fillMapByReflect(cls, new JSONObject(json));
            List<ListenMenu> datas = (List<ListenMenu>) mapMenus.get("datas");
            refreshPullData(datas);
        } catch (JSONException e) {
            // Malformed cached JSON is only logged, and the network request in refreshDatas still
            // follows.
            Log.w("cache", e);
        }
    }

    public void onRefresh() {
        onLoad();
    }

    public void onLoadMore() {
    }

    private void onLoad() {
        // Shows the spinner; both callbacks clear it and stop the list refresh.
        mSwipeLayout.setRefreshing(true);
        ListenDataMan.getListenDataMan().listRadioMenuIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object request, String errorInfo) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object request, Object response) {
                List<ListenMenu> datas = (List<ListenMenu>) response;
                // An empty result is only logged, and it is still cached and shown.
                if (datas == null || datas.size() == 0) {
                    Log.i("index", "no more content");
                }

                // The raw response is serialized before refreshPullData adds header rows, so the
                // cache holds only real menus and the headers are rebuilt on each load.
                String json = ETMan.getMananger().getGson().toJson(response);
                ListenDataMan.getListenDataMan().savePref("listenradio_index_menus", json);

                refreshPullData((List<ListenMenu>) response);
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }
    public void refreshPullData(List<ListenMenu> response) {
        if (response == null) {
            return;
        }
        // The button is shown for non-empty data and is never hidden in this code.
        if (response.size() > 0) {
            listViewBtn.setVisibility(View.VISIBLE);
        }
        fixListMenu(response);
        // Replaces what is shown, so a swipe refresh shows the menus once.
        mAdapter.addAll((List<ListenMenu>) response);
        mListView.stopRefresh();
    }

    // Inserts a header entry before each group of menus sharing a category
    public void fixListMenu(List<ListenMenu> response) {
        // Works in place on the caller's list, and an empty list gets no headers.
        if (response.size() < 1) return;

        String category = response.get(0).getCategory();

        ListenMenu total = new ListenMenu();
        total.setMenuName(category);

        // Headers keep a null category, which is how onItemClick tells them apart. The first
        // header sits at index 0, so the first real menu is at 1 and the scan starts at 2.
        response.add(0, total);

        for (int i = 2; i < response.size(); i++) {
            ListenMenu tmp = response.get(i);
            // Categories are compared without regard to case.
            if (!tmp.getCategory().equalsIgnoreCase(category)) {
                category = tmp.getCategory();
                total = new ListenMenu();
                total.setMenuName(category);
                response.add(i, total);
                // Skips past the new header. Example: [A1, A2, B1] becomes [hA, A1, A2, B1]; at
                // i=3, B1 differs, so hB goes in at 3, i becomes 4 and the loop moves on to 5,
                // giving [hA, A1, A2, hB, B1].
                i += 1;
            }
        }
    }
}
