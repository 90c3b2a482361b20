/*
 * Shows a pull-to-refresh list of listening items for one code and category, with native ads
 * placed between the rows. Arguments are read in onCreateView, where the list adapter is wrapped
 * in an ad adapter whose ad slots come from AdMgr, and the swipe listener is wired up. The first
 * onResume and every swipe call onLoad, which fetches items by code and hands them to the list
 * adapter. Taps on non-ad rows open one of two detail screens, chosen by category, and ad
 * impressions and clicks are reported to two tracking services.
 */
package com.tormevex.listenline;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetra.tingli.LazyListenDataMan;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.AdMgr;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseListenLineListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    TextView desc;
    View listViewBtn;
    SwipeRefreshLayout mSwipeLayout;
    View setHeadBtn;
    CourseListenLineAdapter mAdapter;
    TataAdAdapter mAdAdapter;
    private ListView mListView;
    private String code;
    private SystemBarTintManager tintManager;
    /**
     * Set to false on the first onResume, so the automatic load runs once per instance; later
     * loads come only from swipe refresh.
     */
    private boolean firstFlag = true;
    /**
     * The list adapter is built on this list in onCreateView.
     */
    private List<FollowRead> items = new ArrayList<FollowRead>();
    String category;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    /**
     * Code and category are also put in the arguments bundle because onCreateView reads them from
     * there, so a fragment rebuilt through the no-argument constructor still gets them.
     */
    public CourseListenLineListFragment(String code, String category) {
        this.code = code;
        this.category = category;
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("category", category);
        setArguments(args);
    }

    public CourseListenLineListFragment() {
    }

    Handler handler = new Handler();

    /**
     * Both callbacks end the refresh spinner, so a failed fetch does not leave it spinning.
     */
    private void onLoad() {
        LazyListenDataMan.getDataMan().listFollowReads(code, "listen", new HttpModuleHandleListener() {
            @Override
            public void onFail(Object model, String msg) {
                // On failure the list is left as it was; only the text shown to the user changes.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object request, Object obj) {
                // The result is cast without checking, so the listener must deliver a List of
                // FollowRead here.
                List<FollowRead> data = (List<FollowRead>) obj;
                refreshPullData(data);
                mSwipeLayout.setRefreshing(false);
                // This runs after refreshPullData, so on success the button ends up hidden even
                // though refreshPullData made it visible for non-null data.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces what the adapter holds, since the adapter's addAll clears it first.
     */
    public void refreshPullData(List<FollowRead> dataList) {
        // A null list leaves both the adapter and the button untouched.
        if (dataList != null) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAll(dataList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.listenline_course_catalog_fragment, container, false);
        code = getArguments().getString("code");
        category = getArguments().getString("category");

        listViewBtn = fragmentView.findViewById(R.id.noListViewBtn);
        desc = (TextView) fragmentView.findViewById(R.id.desc);


        mListView = (ListView) fragmentView.findViewById(R.id.xListView);

        mAdapter = new CourseListenLineAdapter(getActivity(), items);

        // Ad positions must exist before the ad adapter is built, because they are passed to its
        // constructor.
        ttNativeAdPositioning = getClientPosition();  //设置广告位置
        mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, ttNativeAdPositioning);
        final TataNativeAdRenderer adRenderer = new TataNativeAdRenderer(
                new ViewBinder.Builder(R.layout.listenline_tata_menu_catalog_item_ad)
                        .titleId(R.id.title)
                        .textId(R.id.subtitle)
                        .build());
        mAdAdapter.registerAdRenderer(adRenderer);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeAd) {
                // Appending an empty string turns the creative id into the string used as the
                // tracking key.
                String transferId = nativeAd.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(transferId, UserConfig.product + "-catalog-impress");
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-catalog-impress", transferId, new HashMap<String, Object>());
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeAd) {
                String transferId = nativeAd.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(transferId, UserConfig.product + "-catalog-click");
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-catalog-click", transferId, new HashMap<String, Object>());
            }
        });
        // The list view holds the ad adapter, not mAdapter, so its positions count the ad rows as
        // well.
        mListView.setAdapter(mAdAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is mapped back to mAdapter's position before the item is
                // read; when getItem returns null, nothing is opened.
                FollowRead followRead = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
                if (followRead != null) {
                    // Category matching this literal, ignoring case, opens
                    // CourseListenLineDetailActivity; any other category, including null, opens
                    // the practice detail screen.
                    if ("练习".equalsIgnoreCase(category)) {
                        CourseListenLineDetailActivity.open(followRead, getActivity());
                    } else {
                        CourseListenLinePracticeDetailActivity.open(followRead, getActivity());
                    }
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        return fragmentView;
    }

    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        // Each position from AdMgr becomes one fixed ad slot; an empty list yields a positioning
        // with no fixed slots.
        List <Integer> pos = AdMgr.getAdMgr().getRadioListPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if (pos.size() > 0) {
            for (Integer i : pos) {
                builder.addFixedPosition(i);
            }
        }
        return builder.build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(firstFlag) {
            firstFlag = false;
            onLoad();
        }
        // Runs on every resume, so rows redraw with any data that changed while the fragment was
        // hidden.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Called by the SwipeRefreshLayout registered in onCreateView, so each swipe starts a new
        // fetch.
        onLoad();
    }
}
