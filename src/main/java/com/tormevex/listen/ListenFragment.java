/*
 * Shows the featured listening menus as a list grouped under category header rows, with
 * swipe-to-refresh and a search button. Loading starts at most once per instance, through
 * refreshDatas, when the fragment is both created and visible. That call shows the cached JSON
 * from preferences right away, then fetches from the network, saves the result back to the same
 * key and shows it in place of the cached rows. Clicking a header opens its category screen;
 * clicking any other row opens that menu's file list.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.ListenMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听力精选的页面。
 */
public class ListenFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    private long maxNewsId = 0;
    private int fromIndex = 0;
    private int size = 10;
    private boolean pullLoadFlag = true; //是否现在处于下拉加载中


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.listen, container, false);

        listViewBtn = view.findViewById(R.id.listViewBtn);

        mListView = (EListView) view.findViewById(R.id.xListView);

        mListView.setPullLoadEnable(true);

        mAdapter = new ListenAdapter<ListenMenu>(getActivity(), new ArrayList<ListenMenu>());
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        // The list's own pull-to-refresh is disabled, so refresh gestures go to mSwipeLayout and
        // onRefresh.
        mListView.setXListViewListener((EListView.IXListViewListener) this);
        titleBar = view.findViewById(R.id.titleBar);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position runs one ahead of the adapter index, so position 1 reads item
                // 0.
                --i;
                ListenMenu menu = mAdapter.getItem(i);
                if (menu != null) {
                    // Entries without a category, like the headers fixListMenu inserts, open the
                    // category screen by name; the rest open a file list.
                    if (menu.getCategory() == null) {
                        ListenForwardHelper.toListenCategoryActivity(getActivity(), menu.getMenuName());
                    } else {
                        ListenForwardHelper.toListenListFileActivity(getActivity(), menu.getId(), menu.getMenuName(), menu);
                    }
                }
            }
        });

        // This last call overrides the two earlier setPullLoadEnable(true) calls, leaving
        // load-more switched off.
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        indexRightBtn = view.findViewById(R.id.indexRightBtn);

        indexRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListenForwardHelper.toListenQuery(getActivity());
            }
        });

        // A pager can mark its first page visible before this view exists; it loads now instead.
        if (getUserVisibleHint()) {
            refreshDatas();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private View listViewBtn;
    SwipeRefreshLayout mSwipeLayout;

    ListenAdapter<ListenMenu> mAdapter;

    EListView mListView;

    private View titleBar;

    /**
     * Cleared on the first refreshDatas, so cache-plus-network loading runs once per instance even
     * though onCreateView and setUserVisibleHint can both call it. Later loads come only from
     * swipes.
     */
    private boolean isFirst = true;
    private boolean parentCallBack = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // mSwipeLayout is null until onCreateView, so a hint that arrives earlier is left to
        // onCreateView's own getUserVisibleHint check.
        if (isVisibleToUser && mSwipeLayout != null) {
            refreshDatas();
        }
    }

    public void refreshDatas() {
        if (isFirst) {
            isFirst = false;
            loadCache();
            onLoad();
        }
    }

    public void loadCache() {
        try {
            ListenDataMan.getListenDataMan();
            Map ms = ReflectionUtil.fillMapByReflect(ListenMenu.class,
                    new JSONObject("{\"datas\":" + ListenDataMan.getPref("listen_index_menus", "[]") + "}"));
            refreshPullData((List<ListenMenu>) ms.get("datas"));
        } catch (JSONException e) {
            Log.w("cache", e);
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        // The spinner is cleared on both callbacks, and the list's refresh state is stopped as
        // well.
        mSwipeLayout.setRefreshing(true);
        ListenDataMan.getListenDataMan().listIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object netObject, String message) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object httpResponse, Object t) {
                List<ListenMenu> newMenus = (List<ListenMenu>) t;
                if (newMenus == null || newMenus.size() == 0) {
                    Log.i("index", "no more content");
                }

                // Serialised before refreshPullData inserts headers into this same list, so the
                // cache holds only real menus. Otherwise headers would be added again on the next
                // load.
                final String json = ETMan.getMananger().getGson().toJson(t);
                ListenDataMan.getListenDataMan();
                ListenDataMan.savePref("listen_index_menus", json);

                refreshPullData(newMenus);
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void refreshPullData(List<ListenMenu> data) {
        if (data != null) {
            if (data.size() > 0) {
                // The list button is only ever shown here and is never hidden again, not even when
                // a later load is empty.
                listViewBtn.setVisibility(View.VISIBLE);
            }

            fixListMenu(data);

            // Replaces the shown rows, so the fetched rows take the place of the cached ones.
            mAdapter.addAll(data);
            mListView.stopRefresh();
        }
    }

    /**
     * Inserts a header entry (category as menu name, no category) before each run of menus of the same category.
     */
    public void fixListMenu(List<ListenMenu> data) {
        if (data.size() < 1) return;

        // The first run's header goes at index 0, so the loop starts at 2: index 1 holds the first
        // menu, whose category is already known.
        String category = data.get(0).getCategory();
        ListenMenu cm = new ListenMenu();
        cm.setMenuName(category);
        data.add(0, cm);
        // Trace for A1, A2, B1: the header gives HA, A1, A2, B1. At i=3, B1 differs, so HB is
        // inserted at 3, giving HA, A1, A2, HB, B1. i then skips to B1, and the loop ends.
        for (int i = 2; i < data.size(); i++) {
            ListenMenu menu = data.get(i);
            String cid = menu.getCategory();

            // Every menu after the first needs a non-null category, since cid is dereferenced
            // here. Matching ignores case.
            if (!cid.equalsIgnoreCase(category)) {
                ListenMenu cm1 = new ListenMenu();
                cm1.setMenuName(cid);
                data.add(i, cm1);

                category = cid;
                // Steps past the inserted header, so the next pass looks at the entry after the
                // one that started the new run.
                i++;
            } else {
                category = cid;
            }
        }
    }

    /**
     * Left empty; load-more is switched off in onCreateView.
     */
    @Override
    public void onLoadMore() {
    }

    private View indexRightBtn;
}
