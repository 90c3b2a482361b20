/*
 * Shows listening categories in a pull-to-refresh grid. When the screen resumes with an empty
 * grid, it first tries the category list saved in preferences and only asks the network if that
 * gives nothing. A swipe always reloads from the network. Both paths end in refreshPullData, which
 * pads the list into three-column rows with header cells and copies it into the list the adapter
 * reads.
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

public class NewListenCategoryActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener{
    private GridView gridView;
    /**
     * The adapter keeps this same list reference, so it is only ever cleared and refilled, never
     * reassigned.
     */
    private List<ListenCategoryItem> items = new ArrayList<ListenCategoryItem>();
    private NewListenCategoryAdapter<ListenCategoryItem> mAdapter;
    SwipeRefreshLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_category_index_activity);
        gridView = (GridView)this.findViewById(R.id.topicList);
        mAdapter = new NewListenCategoryAdapter<ListenCategoryItem>(this, items);
        gridView.setAdapter(mAdapter);
        gridView.setVerticalScrollBarEnabled(false);
        mSwipeLayout = (SwipeRefreshLayout)this.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(
                R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }
    /**
     * Turns off the grid's edge overscroll effect; the lint NewApi check is suppressed for this
     * call.
     */
    @SuppressLint("NewApi")
    public void setOverScrollMode(){
        this.gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is tried before the network, and neither runs once items holds data, so coming
        // back to the screen does not reload.
        if (items.size() < 1) {
            loadCache();
            if (items.size() < 1) {
                onLoad();
            }
        }
    }

    /**
     * The preference holds a bare JSON array, with "[]" when nothing is saved, so it is wrapped as
     * the value of a "datas" key for ReflectionUtil and read back from that key; a malformed
     * string is only logged.
     */
    public void loadCache() {
        try {
            Class clz =  ListenCategoryItem.class;
            Map data = ReflectionUtil
                    .fillMapByReflect(
                            clz,
                            new JSONObject(
                                    "{\"datas\":"
                                            + ListenDataMan.getListenDataMan().getPref("listen_index_category_menus", "[]") +
                                            "}"));
            List<ListenCategoryItem> list = (List<ListenCategoryItem>)data.get("datas");
            refreshPullData(list);
        } catch (JSONException e1) {
            Log.w("cache", e1);
        }
    }

    /**
     * A null list leaves items and the spinner as they are; otherwise the caller's list is itself
     * rewritten by fixListMenu before it replaces items.
     */
    public void refreshPullData(List<ListenCategoryItem> list) {
        if(list != null) {
            mSwipeLayout.setRefreshing(false);
            fixListMenu(list);
            items.clear();
            items.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    // Lays the items out in rows of three: each new category starts a fresh row with a header cell.
    public void fixListMenu(List<ListenCategoryItem> listItemCategories) {
        // Trace for categories A, A, B: A adds header A, two fillers and A1 (count 1); A adds A2
        // (count 2); B adds 3 - 2 % 3 = 1 filler, then header B, two fillers and B1, giving rows
        // [hA,-,-] [A1,A2,-] [hB,-,-] [B1].
        if(listItemCategories.size() >= 1) {
            List<ListenCategoryItem> list = new ArrayList<ListenCategoryItem>();
            String lastcate = "";
            int lastcate_client_info = 0;
            for(int i = 0; i < listItemCategories.size(); i++) {
                ListenCategoryItem item = listItemCategories.get(i);
                String cate = item.getCategory();
                // Items without a category are dropped from the output.
                if(cate == null)
                    continue;
                // lastcate starts as "", so an empty-string category seen before any header is
                // appended without a header.
                if(!lastcate.equalsIgnoreCase(cate)) {
                    int diff = 3 - lastcate_client_info % 3;
                    // A count that fills whole rows (0, 3, 6) needs no padding.
                    if(diff == 3)
                        diff = 0;
                    for(int j = 0; j < diff; j++)
                        list.add(new ListenCategoryItem());
                    lastcate = cate;
                    ListenCategoryItem temp = new ListenCategoryItem();
                    temp.setTitle(cate);
                    list.add(temp);
                    list.add(new ListenCategoryItem());
                    list.add(new ListenCategoryItem());
                    list.add(item);
                    lastcate_client_info = 1;
                } else {
                    list.add(item);
                    lastcate_client_info++;
                }
            }

            listItemCategories.clear();
            listItemCategories.addAll(list);
        }
    }

    private void onLoad(){
        mSwipeLayout.setRefreshing(true);
        ListenDataMan.getListenDataMan().listCategoryIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tagIn, String responseMessage) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object tagIn, Object responseMessage) {
                List<ListenCategoryItem> list = (List<ListenCategoryItem>) responseMessage;
                if (list == null || list.size() == 0) {
                    Log.i("index", "no more content");
                }

                // The raw response is saved before refreshPullData because fixListMenu then
                // rewrites this same list with header and filler cells, and saving afterwards
                // would cache the padded layout.
                String json = ETMan.getMananger().getGson().toJson(responseMessage);
                ListenDataMan.getListenDataMan().savePref("listen_index_category_menus", json);

                refreshPullData(list);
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
        // A swipe goes straight to the network and skips the cache.
        onLoad();
    }
}
