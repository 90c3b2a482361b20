/*
 * Fragment form of the category grid, for use inside a pager. It uses the same cache-then-network
 * loading and the same three-column layout of title and padded item rows. The view is built in
 * onCreateView, and loading is triggered from onResume and also when the fragment becomes visible
 * to the user. Network results update the grid on the callback and are written to preferences on a
 * background thread through ThreadHelper.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenCategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenFmCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private GridView gridView;
    /**
     * Handed to mAdapter in onCreateView; refilled in place, never reassigned.
     */
    private List<ListenCategoryItem> items = new ArrayList<ListenCategoryItem>();
    private NewListenCategoryAdapter<ListenCategoryItem> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listen_category_index, container, false);

        gridView = (GridView) view.findViewById(R.id.topicList);
        mAdapter = new NewListenCategoryAdapter<ListenCategoryItem>(getActivity(), items);

        gridView.setAdapter(mAdapter);
        gridView.setVerticalScrollBarEnabled(false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void onResume() {
        super.onResume();

        // The cache is tried first; the network is asked only if the cache gives nothing.
        if (items.size() < 1) {
            loadCache();
            if (items.size() < 1) {
                onLoad();
            }
        }
    }

    public void loadCache() {
        try {
            ListenDataMan.getListenDataMan();
            Map ms = ReflectionUtil.fillMapByReflect(ListenCategoryItem.class,
                    new JSONObject("{\"datas\":" + ListenDataMan.getPref("listen_fm_index_category_menus", "[]") + "}"));
            refreshPullData((List<ListenCategoryItem>) ms.get("datas"));
        } catch (JSONException e) {
            Log.w("cache", e);
        }
    }

    public void refreshPullData(List<ListenCategoryItem> data) {
        if (data == null) return;

        mSwipeLayout.setRefreshing(false);

        // Padding is applied to data in place before it is copied into items.
        fixListMenu(data);

        items.clear();
        items.addAll(data);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Groups items by category: each new category gets a title cell followed by two empty cells,
     * and the previous group is padded with empty cells to fill its row of three.
     */
    public void fixListMenu(List<ListenCategoryItem> data) {
        if (data.size() < 1) return;

        List<ListenCategoryItem> fixed = new ArrayList<ListenCategoryItem>();

        String category = "";
        int i = 0;
        for (int k = 0; k < data.size(); k++) {
            ListenCategoryItem menu = data.get(k);
            String cid = menu.getCategory();

            // Entries without a category never reach the grid.
            if (cid == null) continue;

            if (!category.equalsIgnoreCase(cid)) {
                // Pads the previous group to a full row of three. After five items: 3 - 5 % 3 = 1
                // blank. After six: 3 - 0 = 3, reset to 0.
                int left = 3 - (i % 3);
                if (left == 3) {
                    left = 0;
                }
                for (int j = 0; j < left; j++) {
                    fixed.add(new ListenCategoryItem());
                }

                category = cid;
                // A title cell and two blanks make one full row, so each group's items begin a new
                // row.
                ListenCategoryItem cm = new ListenCategoryItem();
                cm.setTitle(cid);
                fixed.add(cm);
                fixed.add(new ListenCategoryItem());
                fixed.add(new ListenCategoryItem());

                i = 0;

                fixed.add(menu);
            } else {
                fixed.add(menu);
            }

            i++;
        }

        data.clear();
        data.addAll(fixed);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) return;

        // gridView is null until onCreateView has run, so a visibility hint that arrives earlier
        // does nothing here and onResume covers that case. This path goes straight to the network
        // without reading the cache.
        if (gridView != null && items.size() < 1) {
            onLoad();
        }
    }

    SwipeRefreshLayout mSwipeLayout;

    private void onLoad() {
        mSwipeLayout.setRefreshing(true);
        ListenDataMan.getListenDataMan().listListenFmCategoryIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object netObject, String message) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object httpResponse, final Object t) {
                List<ListenCategoryItem> newMenus = (List<ListenCategoryItem>) t;
                if (newMenus == null || newMenus.size() == 0) {
                    Log.i("index", "no more content");
                }

                // Serialised on the callback thread before refreshPullData pads newMenus in place.
                // The background task then receives only this unpadded string, not the list.
                final String json = ETMan.getMananger().getGson().toJson(t);
                // Only the preference write runs off the calling thread; the grid update below
                // does not wait for it.
                ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                    @Override
                    public void background() {
                        ListenDataMan.getListenDataMan();
                        ListenDataMan.savePref("listen_fm_index_category_menus", json);
                    }
                });

                // A null result is ignored inside refreshPullData, but the spinner is still
                // stopped on the next line.
                refreshPullData(newMenus);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
