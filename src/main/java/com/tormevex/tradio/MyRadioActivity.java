/*
 * Shows the user's favourite radios in a swipe-refreshable list, with native ads placed among the
 * rows. onCreate wraps a RadioAdapter in a TataAdAdapter whose fixed ad slots come from AdMgr,
 * registers the ad row renderer, and reports each ad impression and click to MonitorDataMan and
 * StatGraph. onResume calls refreshDatas, which on the first call only reads the favourites from
 * RadioDataMan and then requests ads. After that, only the swipe gesture reloads the favourites.
 * Tapping a row maps the list position back past the ad rows and opens RadioNewBrowserActivity for
 * that radio.
 */
package com.tormevex.tradio;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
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

/**
 * The swipe gesture drives onRefresh. The EListView listener's load-more callback is left empty.
 */
public class MyRadioActivity  extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener{
    private long maxNewsId = 0;
    private int fromIndex = 0;
    private int size = 10;
    private boolean pullLoadFlag = true;

    private EListView mListView;
    RadioAdapter<Radio> mAdapter;
    /**
     * Cleared on the first refreshDatas call, so later onResume calls neither reload the
     * favourites nor request ads again.
     */
    private boolean isFirst = true;
    private boolean parentCallBack = true;
    private View titleBar;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView titleText;
    private View listViewBtn;
    TataAdAdapter mAdAdapter;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tradio_myradio);

        listViewBtn = this.findViewById(R.id.listViewBtn);
        mListView = (EListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);

        mAdapter = new RadioAdapter<Radio>(MyRadioActivity.this, new ArrayList<Radio>());
        // Built before the ad adapter because TataAdAdapter takes the positioning as a constructor
        // argument.
        ttNativeAdPositioning = getClientPosition();

        // The ad adapter, not mAdapter, is set on the list, so list positions count the inserted
        // ad rows.
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);

        titleText = (TextView) findViewById(R.id.titleText);

        TTRender adRender = new TTRender(new ViewBinder.Builder(R.layout.tradio_ad_radio_row)
                .titleId(R.id.title)
                .textId(R.id.subtitle)
                .build());

        mAdAdapter.registerAdRenderer(adRender);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                // Concatenating with an empty string turns the creative id into the String key
                // used by both reporting calls.
                String adCid = "" + nativeResponse.getCreativeId();

                // Each impression is reported twice: to MonitorDataMan under a fixed tag, and to
                // StatGraph under a product-prefixed page name with an empty parameter map.
                MonitorDataMan.getDataMan().transfer(adCid, "radio-index-impress");
                StatGraph.doPageStat(MyRadioActivity.this, UserConfig.product + "-myradio-impress", adCid, new HashMap<String, String>());
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String adCid = "" + nativeResponse.getCreativeId();

                // Clicks follow the same two-way reporting as impressions, using click tags.
                MonitorDataMan.getDataMan().transfer(adCid, "radio-index-click");
                StatGraph.doPageStat(MyRadioActivity.this, UserConfig.product + "-myradio-click", adCid, new HashMap<String, String>());
            }
        });

        titleText.setText("我的电台");
        mListView.setAdapter(mAdAdapter);

        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);

        titleBar = this.findViewById(R.id.titleBar);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list's position is one ahead of the adapter's, so i - 1 is passed through
                // getOriginalPosition to remove the offset of inserted ad rows before indexing
                // mAdapter. getItem returns null for any index outside 0..count-1, which ends the
                // click here.
                Radio radio = mAdapter.getItem(mAdAdapter.getOriginalPosition(i - 1));
                // Rows without a category are the name-only header entries that RadioAdapter draws
                // with its head layout, so tapping them opens nothing.
                if (radio == null || radio.getCategory() == null)
                    return;

                // Only one browser activity is kept alive: a running instance that isn't already
                // finishing is closed before the new radio opens.
                if (RadioNewBrowserActivity.instance != null && !RadioNewBrowserActivity.instance.isFinishing())
                    RadioNewBrowserActivity.instance.finish();
                RadioNewBrowserActivity.open(radio, MyRadioActivity.this);
            }
        });
        // This is the last of the three setPullLoadEnable calls in onCreate, so footer load-more
        // ends up disabled.
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    /**
     * Adds each index from AdMgr's radio list as a fixed ad slot. An empty list yields positioning
     * with no fixed slots. The returned list must not be null, because size() is called on it.
     */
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
        super.onResume();
        refreshDatas();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void refreshDatas(){
        if (isFirst) {
            isFirst = false;
            onLoad();

            // Ads are requested after the favourites are in the adapter, using a fixed ad unit
            // string.
            mAdAdapter.loadAds("YOUR_NATIVE_AD_UNIT_ID");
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
     * Runs on the calling thread: it turns the spinner on, reads the favourites, hands them to the
     * adapter, and turns the spinner off. The final setRefreshing(false) also stops the spinner
     * that the swipe gesture started.
     */
    private void onLoad() {
        mSwipeLayout.setRefreshing(true);
        List<Radio> list = RadioDataMan.getDataMan().listFavorRadio();
        this.refreshPullData(list);
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * A null list leaves the rows and the refresh state untouched. An empty list clears the rows,
     * because addAll replaces the contents, and leaves listViewBtn as it was. A non-empty list
     * also shows listViewBtn.
     */
    public void refreshPullData(List<Radio> list) {
        if (list != null) {
            if (list.size() > 0) listViewBtn.setVisibility(View.VISIBLE);
            this.mAdapter.addAll(list);
            mListView.stopRefresh();
        }
    }
}
