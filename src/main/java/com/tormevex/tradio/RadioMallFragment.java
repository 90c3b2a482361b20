/*
 * Shows the radio mall as a fragment: a header grid of categories above a list of radios grouped
 * by category, with native ad rows placed at positions from AdMgr. Data is loaded when the
 * fragment resumes or becomes visible while no categories are held. Cached data is tried first,
 * then the network, and a swipe gesture always reloads. Cache and network results both pass
 * through refreshPullData, which refills the grid's list, adds category title rows and hands the
 * radios to the adapter wrapped by the ad adapter. Taps on list rows remove the header and ad
 * offsets before a radio is looked up and opened.
 */
package com.tormevex.tradio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.RadioCategory;
import com.tormevex.ebase.data.RadioDataMan;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;
import com.tormevex.listen.TTRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioMallFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;
    private boolean isLoad = false;

    private String lastDigest = "";
    private long maxNewsId = 0;
    private int fromIndex = 0;
    private int size = 10;
    private boolean pullLoadFlag = true;
    private boolean isFirst = true;
    private boolean parentCallBack = true;

    RadioAdapter<Radio> mAdapter;
    TataAdAdapter mAdAdapter;

    SwipeRefreshLayout mSwipeLayout;
    private View listViewBtn;
    private View titleBar;

    /**
     * Shared with topAdapter as its data list, so it is refilled in place, never reassigned. Its
     * size is what onResume and setUserVisibleHint check to decide whether a load is needed.
     */
    private ArrayList<RadioCategory> items = new ArrayList<RadioCategory>();
    private GridView gridView;

    RadioCategoryAdapter topAdapter;

    /**
     * Inflates the header with the ListView as parent but not attached, since addHeaderView
     * attaches it afterwards. A tap on a grid cell opens the category query screen for that
     * category's code and name. A null item from the adapter is ignored.
     */
    private View getHeaderView(ViewGroup parent) {
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.tradio_radio_top_head, parent, false);
        gridView = (GridView) item.findViewById(R.id.topicList);
        topAdapter = new RadioCategoryAdapter(getActivity(), items);
        gridView.setAdapter(topAdapter);
        setOverScrollMode();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RadioCategory item = topAdapter.getItem(position);
                if (item != null) {
                    RadioForwardHelper.toQueryCategoryRadioActivity(getActivity(), item.getCode(), item.getCategory());
                }
            }
        });

        return item;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    /**
     * Adds every fixed position AdMgr returns for radio lists. With none, the ad adapter gets a
     * positioning with no fixed slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> fixAdPos = AdMgr.getAdMgr().getRadioListPos();

        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();

        if (fixAdPos.size() > 0) {
            for (Integer inner : fixAdPos) {
                builder.addFixedPosition(inner);
            }
        }

        return builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.tradio_radiomall, container, false);

        listViewBtn = v.findViewById(R.id.listViewBtn);

        mListView = (ListView) v.findViewById(R.id.xListView);

        View headerView = getHeaderView(mListView);
        mListView.addHeaderView(headerView);

        // mAdapter holds only radios and title rows. The list shows it through mAdAdapter, which
        // mixes in ads, so list positions differ from mAdapter indexes.
        mAdapter = new RadioAdapter<Radio>(getActivity(), new ArrayList<Radio>());
        ttNativeAdPositioning = getClientPosition();

        mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, ttNativeAdPositioning);

        TTRender ttRender = new TTRender(new ViewBinder.Builder(R.layout.tradio_ad_radio_row)
                .titleId(R.id.title)
                .build());
        mAdAdapter.registerAdRenderer(ttRender);

        // Impressions and clicks turn the creative id into a string and send it both to
        // MonitorDataMan and to StatGraph, each with its own tag built from UserConfig.product.
        // The extra map stays empty.
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                String id = nativeResponse.getCreativeId() + "";

                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-radiomall-impress");
                Map<String, String> extra = new HashMap<String, String>();
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-radiomallf-impress", id, extra);
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String id = nativeResponse.getCreativeId() + "";

                MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-radiomall-click");
                Map<String, String> extra = new HashMap<String, String>();
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-radiomallf-click", id, extra);
            }
        });

        mListView.setAdapter(mAdAdapter);

        titleBar = v.findViewById(R.id.titleBar);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so one is subtracted before getOriginalPosition
                // strips the ad rows. For example, tapping position 4 gives 3 in ad-adapter terms,
                // which maps to a lower radio index if an ad sits before it. A radio is opened
                // only when it exists and has a category.
                int startPos = position - 1;

                int originPos = mAdAdapter.getOriginalPosition(startPos);

                Radio radio = mAdapter.getItem(originPos);

                if (radio != null && radio.getCategory() != null) {
                    RadioNewBrowserActivity.open(radio, getActivity());
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        isFirst = true;

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only loads while no categories are held. loadCache fills items at once if the cache
        // holds both parts, and the network load runs only when items is still empty after that.
        if (items.size() < 1) {
            loadCache();
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");

            if (items.size() < 1) {
                onLoad();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mListView != null && items.size() < 1) {
                onLoad();
            }
        }
    }

    /**
     * 优先从缓存中读取分类和新闻
     */
    public void loadCache() {
        Map<String, Object> datas = RadioDataMan.getDataMan().loadIndexCacheWithCategory();
        List<Radio> newst = (List<Radio>) datas.get("datas");
        List<RadioCategory> topItems = (List<RadioCategory>) datas.get("tops");

        //如果缓存读取到指才刷新界面
        if (newst != null && topItems != null) {
            refreshPullData(newst, topItems);
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * Shows the spinner and requests categories and radios. Both outcomes stop the spinner. A
     * completed response is read as a map with radios under "datas" and categories under "tops",
     * and it is used only when both keys hold lists.
     */
    private void onLoad() {

        isLoad = true;
        mSwipeLayout.setRefreshing(true);
        RadioDataMan.getDataMan().listIndexWithCategory(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object context, String errMsg) {
                mSwipeLayout.setRefreshing(false);

            }

            @Override
            public void onComplete(Object context, Object response) {
                Map<String, Object> datas = (Map<String, Object>) response;
                List<Radio> newst = (List<Radio>) datas.get("datas");
                List<RadioCategory> topItems = (List<RadioCategory>) datas.get("tops");

                if (newst != null && topItems != null) {
                    refreshPullData(newst, topItems);
                }

                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Order matters: header rows are inserted into newst before it is handed to the adapter, so
     * they show as list rows. The radios replace what the adapter held before.
     */
    public void refreshPullData(List<Radio> newst, List<RadioCategory> topItems) {
        // Nothing changes when the radio list is null. When it is empty, the header is still
        // refreshed but listViewBtn keeps its current visibility.
        if (newst != null) {
            if (newst.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            mSwipeLayout.setRefreshing(false);

            refreshHeader(topItems);
            fixListMenu(newst);

            mAdapter.addAll(newst);
        }
    }

    /**
     * With a null category list, the grid keeps what it shows.
     */
    private void refreshHeader(List<RadioCategory> topItems) {
        if (topItems != null) {
            items.clear();
            items.addAll(topItems);
            topAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes list in place, putting a title Radio named after the category before each run of
     * consecutive items with the same category (case-insensitive). For example, [A, B, B] becomes
     * [title A, A, title B, B, B]. Items after the first must carry a non-null category, because
     * equalsIgnoreCase is called on it.
     */
    public void fixListMenu(List<Radio> list) {
        if (list.size() < 1) {
            return;
        }

        String firType = list.get(0).getCategory();
        Radio newsAppItem = new Radio();
        newsAppItem.setName(firType);
        list.add(0, newsAppItem);

        // Index 0 is the inserted first title and index 1 the item that set firType, so checking
        // starts at 2. When a title is inserted at i, the extra i++ skips it and the loop's own
        // increment skips the item that triggered it. In the example, the title goes to 2, the
        // first B moves to 3, and the next check is at 4.
        for (int i = 2; i < list.size(); i++) {
            String type = list.get(i).getCategory();

            if (!type.equalsIgnoreCase(firType)) {
                newsAppItem = new Radio();
                newsAppItem.setName(type);

                list.add(i, newsAppItem);
                i++;
                firType = type;
            }
        }
    }

}
