/*
 * Shows the radio category grid with swipe-to-refresh. Each resume fills the grid from JSON cached
 * under one fixed preference key, then requests the categories from RadioDataMan. A successful
 * response is saved back under that key and replaces the grid's contents. The fragment owns
 * readCategories, which the adapter reads directly, so refreshPullData changes that list in place
 * and then notifies the adapter.
 */
package com.tormevex.tradio;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.RadioCategory;
import com.tormevex.ebase.data.RadioDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    RadioCategoryAdapter mAdapter;
    SwipeRefreshLayout mSwipeLayout;
    /**
     * This list is shared with the adapter by reference, so it must be changed in place and never
     * reassigned.
     */
    private List<RadioCategory> readCategories = new ArrayList<RadioCategory>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        View fragView = inflater.inflate(R.layout.tradio_radio_category_index, container, false);


        mAdapter = new RadioCategoryAdapter(getActivity(), readCategories);


        GridView mCateGridView = (GridView) fragView.findViewById(R.id.topicList);
        mCateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                RadioCategory category = mAdapter.getItem(i);
                if (category == null) {
                }

            }
        });


        mCateGridView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) fragView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        final View titleSeparator = fragView.findViewById(R.id.title_separator);
        // The title separator is shown only below Lollipop; from Lollipop on it is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            titleSeparator.setVisibility(View.VISIBLE);
        }
        else{
            titleSeparator.setVisibility(View.GONE);
        }


        return fragView;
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

    /**
     * There is no first-time guard here, so every resume reloads both the cache and the network
     * data.
     */
    public void refreshDatas() {
        loadCache();
        onLoad();
    }

    public void loadCache() {
        try {
            // With no cache, the "[]" default yields an empty list; wrapping it as {"datas":[...]}
            // lets fillMapByReflect read the array by that name.
            String content = RadioDataMan.getDataMan().getPref("radio_index_category", "[]");
            String jsonConent = "{\"datas\":" + content + "}";
            JSONObject jobjs = new JSONObject(jsonConent);
            HashMap map = ReflectionUtil.fillMapByReflect(RadioCategory.class, jobjs);
            List<RadioCategory> radios = (List<RadioCategory>) map.get("datas");
            refreshPullData(radios);
        } catch (JSONException e) {
            // A malformed cache is only logged, and the network request still follows.
            Log.w("cache", e);
        }


    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    @Override
    public void onLoadMore() {

    }

    private void onLoad() {
        // The spinner is not turned on here, so it shows only when the user pulls; both callbacks
        // clear it.
        RadioDataMan.getDataMan().listCategory( new HttpModuleHandleListener() {
            @Override
            public void onFail(Object stat, String msg) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object from, Object object) {
                List<RadioCategory> rs = (List<RadioCategory>) object;
                // An empty result is only logged; it is still saved and still clears the grid.
                if (rs == null || rs.size() == 0) {
                    Log.i("index", "no more content");
                }
                String content = ETMan.getMananger().getGson().toJson(object);
                // This key matches the one loadCache reads, so the next resume shows this response
                // first.
                RadioDataMan.getDataMan().savePref("radio_index_category", content);

                refreshPullData(rs);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void refreshPullData(List<RadioCategory> objects) {
        if (objects != null) {
            // Clearing before adding replaces the contents; a null response leaves the old
            // categories in place, while an empty one clears the grid.
            readCategories.clear();
            readCategories.addAll(objects);
            mAdapter.notifyDataSetChanged();
        }
    }

}
