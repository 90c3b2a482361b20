/*
 * Fragment form of the favourite-radio list. onCreateView builds the same ad-wrapped adapter, ad
 * reporting and swipe refresh, and hides the title bar when RadioConfig.radioHeadExist is false.
 * Loading is driven by setUserVisibleHint rather than onResume, so the favourites and ads are
 * fetched whenever the page becomes visible after its views exist. Row taps open
 * RadioNewBrowserActivity without closing a running one. fixListMenu rewrites a radio list in
 * place, adding category header entries that RadioAdapter draws with its head layout.
 */
package com.tormevex.tradio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.Radio;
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

public class MyRadioFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener{
    private long maxNewsId = 0;
    private int fromIndex = 0;
    private int size = 10;
    private boolean pullLoadFlag = true;

    private EListView mListView;
    RadioAdapter<Radio> mAdapter;
    TataAdAdapter mAdAdapter;
    private boolean isFirst = true;
    private boolean parentCallBack = true;
    private View titleBar;
    private SwipeRefreshLayout mSwipeLayout;
    private View listViewBtn;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.tradio_myradiofragment, container, false);

        listViewBtn = view.findViewById(R.id.listViewBtn);
        mListView = (EListView)view.findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);

        mAdapter = new RadioAdapter<Radio>(getActivity(), new ArrayList<Radio>());
        ttNativeAdPositioning = getClientPosition();

        mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, ttNativeAdPositioning);

        TTRender adRender = new TTRender(new ViewBinder.Builder(R.layout.tradio_ad_radio_row)
                .titleId(R.id.title)
                .textId(R.id.subtitle)
                .build());

        mAdAdapter.registerAdRenderer(adRender);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                String adCid = "" + nativeResponse.getCreativeId();

                MonitorDataMan.getDataMan().transfer(adCid, "radio-index-impress");
                // StatGraph page names use the "-myradiof-" prefix, which keeps fragment stats
                // apart from the activity's. The MonitorDataMan tags are the same as the
                // activity's.
                StatGraph.doPageStat(MyRadioFragment.this.getActivity(), UserConfig.product + "-myradiof-impress", adCid, new HashMap<String, String>());
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String adCid = "" + nativeResponse.getCreativeId();

                MonitorDataMan.getDataMan().transfer(adCid, "radio-index-click");
                StatGraph.doPageStat(MyRadioFragment.this.getActivity(), UserConfig.product + "-myradiof-click", adCid, new HashMap<String, String>());
            }
        });
        mListView.setAdapter(mAdAdapter);

        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        titleBar = view.findViewById(R.id.titleBar);
        // The null check allows layouts without a titleBar view.
        if (RadioConfig.radioHeadExist == false && titleBar != null){
            titleBar.setVisibility(View.GONE);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same mapping as the activity: i - 1 is converted through the ad adapter back to
                // an index in mAdapter, and an out-of-range result makes getItem return null.
                Radio radio = mAdapter.getItem(mAdAdapter.getOriginalPosition(i - 1));
                if (radio == null || radio.getCategory() == null)
                    return;

                // Unlike the activity, this leaves any running RadioNewBrowserActivity open.
                RadioNewBrowserActivity.open(radio, getActivity());

            }
        });
        // The final setPullLoadEnable call leaves footer load-more disabled, matching the empty
        // onLoadMore.
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        return view;
    }

    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> realListPos = AdMgr.getAdMgr().getRadioListPos();

        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if (realListPos.size() > 0) {
            for (Integer pos : realListPos) {
                builder.addFixedPosition(pos);
            }
        }

        return builder.build();
    }

    @Override
    public void onResume() {
        // Nothing is loaded here. Loading waits for setUserVisibleHint.
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The hint can arrive before onCreateView. The mListView null check skips loading then,
     * because mAdAdapter and mSwipeLayout do not exist yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && this.mListView != null){
            refreshDatas();
        }
    }

    public void refreshDatas(){
        // isFirst is never cleared in this class, so every visible hint with a built list requests
        // ads again and reloads the favourites.
        if (isFirst){
            // Ads are requested before the favourites load, the opposite order to the activity.
            mAdAdapter.loadAds("YOUR_NATIVE_AD_UNIT_ID");
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Unlike the activity, the spinner is never turned on here. The call only stops a spinner that
     * the swipe gesture started.
     */
    private void onLoad() {
        List<Radio> list = RadioDataMan.getDataMan().listFavorRadio();
        this.refreshPullData(list);
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * A null list changes nothing. An empty list empties the rows. A non-empty list also shows
     * listViewBtn.
     */
    public void refreshPullData(List<Radio> list) {
        if (list != null) {
            if (list.size() > 0) listViewBtn.setVisibility(View.VISIBLE);
            this.mAdapter.addAll(list);

            mListView.stopRefresh();
        }
    }

    // Inserts a header entry (name only, no category) before each run of same-category radios
    public void fixListMenu(List<Radio> list){
        // Every radio must have a non-null category, because equalsIgnoreCase is called on it. The
        // list must accept insertions.
        if (list.size() >= 1){
            String category = list.get(0).getCategory();
            Radio newSp = new Radio();
            newSp.setName(category);
            list.add(0, newSp);

            // Starts at 2 because index 0 is the new header and index 1 is the radio whose
            // category it already names. Example: [a1, a2, b1] becomes [Ha, a1, a2, b1]; at i=3,
            // b1's category differs, so Hb goes in at 3, giving [Ha, a1, a2, Hb, b1].
            for (int i=2;i<list.size();i++) {
                Radio radio = list.get(i);
                String cat = radio.getCategory();
                if (!cat.equalsIgnoreCase(category)) {
                    category = cat;
                    Radio rN = new Radio();
                    rN.setName(category);
                    list.add(i, rN);
                    // Steps past the header just inserted. The loop's own increment then skips the
                    // radio that triggered it, now at i+1, because its category is already
                    // current.
                    i++;
                }
            }
        }
    }

}
