/*
 * Shows listening categories in a three-column grid with swipe-to-refresh. When the screen resumes
 * with an empty grid, it is filled first from a JSON array cached in preferences, and only if that
 * yields nothing from a network request; a swipe always fetches again. Both paths end in
 * refreshPullData, which lays the flat list out as category title rows followed by padded item
 * rows and refills the list the adapter was built over. The network result is saved under the same
 * preference key the cache reads, so the next visit can show it without waiting.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenCategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenFmCategoryActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
    private GridView gridView;
    /**
     * Handed to mAdapter at creation, so it is refilled in place and never reassigned.
     */
    private List<ListenCategoryItem> items = new ArrayList<ListenCategoryItem>();
    private NewListenCategoryAdapter<ListenCategoryItem> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listen_category_index_fm_activity);

        gridView = (GridView) findViewById(R.id.topicList);
        mAdapter = new NewListenCategoryAdapter<ListenCategoryItem>(this, items);

        gridView.setAdapter(mAdapter);
        gridView.setVerticalScrollBarEnabled(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    /**
     * Turns off the grid's edge overscroll effect.
     */
    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void onResume() {
        super.onResume();

        // Only an empty grid is reloaded, so returning to a filled screen makes no request; if the
        // cache is not empty, no network fetch happens until the user swipes.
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
            // The stored value is a bare JSON array (default "[]"), so it is wrapped as {"datas":
            // ...} for the reflection parser, and the list is read back from that same key.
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

        // fixListMenu rewrites data in place, so the title and padding cells are added before the
        // copy into items.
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

            // Items with no category are dropped from the grid entirely.
            if (cid == null) continue;

            // Categories compare ignoring case, and only adjacent runs are grouped: an input
            // ordered A, B, A yields three groups with three title rows.
            if (!category.equalsIgnoreCase(cid)) {
                // i counts the items in the current group, and left pads that group to a multiple
                // of three. Four items give 3 - 4 % 3 = 2 empty cells; three items give 3, which
                // is reset to 0, so a full row gets no padding. Before the first category i is 0,
                // so nothing is added.
                int left = 3 - (i % 3);
                if (left == 3) {
                    left = 0;
                }
                for (int j = 0; j < left; j++) {
                    fixed.add(new ListenCategoryItem());
                }

                category = cid;
                // The title fills one whole row (title cell plus two blanks), so the category's
                // items start on a fresh row.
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

    /**
     * Also used by the network callbacks to stop the spinner.
     */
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

                // The JSON is taken before refreshPullData runs, because fixListMenu then mutates
                // this same list; saving afterwards would cache the padding cells and pad them
                // again on the next load. Empty results are saved too.
                final String json = ETMan.getMananger().getGson().toJson(t);
                ListenDataMan.getListenDataMan();
                ListenDataMan.savePref("listen_fm_index_category_menus", json);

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
        // A swipe always fetches from the network, whatever the grid already holds.
        onLoad();
    }
}
