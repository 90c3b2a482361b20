/*
 * Fragment form of the listening category grid, with the same cache-then-network loading, row
 * padding and adapter. It also loads from the network when its user-visible hint turns true while
 * the grid is empty. The fetched list is written to preferences on a background thread. The grid
 * and swipe layout exist only after onCreateView, which is why the visibility path checks gridView
 * first.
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

public class NewListenCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private GridView gridView;
    private List<ListenCategoryItem> items = new ArrayList<ListenCategoryItem>();
    private NewListenCategoryAdapter<ListenCategoryItem> mAdapter;
    SwipeRefreshLayout mSwipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listen_category_index, container, false);
        gridView = (GridView)view.findViewById(R.id.topicList);
        // The adapter later casts this context to Activity when a title is clicked.
        mAdapter = new NewListenCategoryAdapter<ListenCategoryItem>(getActivity(), items);
        gridView.setAdapter(mAdapter);
        gridView.setVerticalScrollBarEnabled(false);
        mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(
                R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode(){
        this.gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saved data is preferred; the network is used only when the cache is empty, and nothing
        // runs once items holds data.
        if (items.size() < 1) {
            loadCache();
            if (items.size() < 1) {
                onLoad();
            }
        }
    }

    /**
     * Wraps the stored array, or "[]" if none, under a "datas" key so ReflectionUtil can build
     * ListenCategoryItem objects; a JSONException is only logged and the grid keeps its contents.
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
     * The list passed in is padded in place, then copied into items so the adapter's shared
     * reference stays valid; null is ignored.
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
        // Nothing happens for an empty list. Example: categories X, Y, Y, Y, Z give [hX,-,-]
        // [X1,-,-] [hY,-,-] [Y1,Y2,Y3] [hZ,-,-] [Z1]; after three Y items the count is 3, 3 % 3 is
        // 0, so no filler is added before header Z.
        if(listItemCategories.size() >= 1) {
            List<ListenCategoryItem> list = new ArrayList<ListenCategoryItem>();
            String lastcate = "";
            int lastcate_client_info = 0;
            for(int i = 0; i < listItemCategories.size(); i++) {
                ListenCategoryItem item = listItemCategories.get(i);
                String cate = item.getCategory();
                // Uncategorised items are skipped entirely.
                if(cate == null)
                    continue;
                if(!lastcate.equalsIgnoreCase(cate)) {
                    // Fillers complete the previous category's last row so the header starts at
                    // the first column.
                    int diff = 3 - lastcate_client_info % 3;
                    if(diff == 3)
                        diff = 0;
                    for(int j = 0; j < diff; j++)
                        list.add(new ListenCategoryItem());
                    lastcate = cate;
                    ListenCategoryItem temp = new ListenCategoryItem();
                    temp.setTitle(cate);
                    list.add(temp);
                    // These two fillers finish the header row, so the category's first item opens
                    // the next row.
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView, gridView is null and onLoad would reach a null mSwipeLayout, so the
        // hint is ignored until the view exists.
        if (isVisibleToUser && gridView != null && items.size() < 1) {
            onLoad();
        }
    }

    private void onLoad(){
        // The spinner is shown here and cleared on failure or after the response is applied.
        mSwipeLayout.setRefreshing(true);
        ListenDataMan.getListenDataMan().listCategoryIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tagIn, String responseMessage) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object tagIn, Object responseMessage) {
                List<ListenCategoryItem> list =  (List<ListenCategoryItem>)responseMessage;
                if(list == null || list.size() == 0){
                    Log.i("index", "no more content");
                }

                // The JSON string is built before refreshPullData pads the list, so the background
                // save stores the raw response even though it runs later.
                final String json = ETMan.getMananger().getGson().toJson(responseMessage);
                ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                    @Override
                    public void background() {
                        ListenDataMan.getListenDataMan().savePref("listen_index_category_menus", json);
                    }
                });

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
        // A pull gesture reloads from the network without reading the cache.
        onLoad();
    }
}
