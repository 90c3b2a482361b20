/*
 * Lists the radios from the listening history, read synchronously from
 * RadioDataMan.listHistoryRadio, inside a TataAdAdapter that places native ads at the index
 * positions from AdMgr. The first onResume loads the history once and requests ads only when at
 * least one ad position is configured; pull-to-refresh reads the history again. Tapping a row
 * closes any running RadioNewBrowserActivity before opening a new one for that radio, and the
 * delete button clears the stored queue and the adapter after the user confirms in a dialog.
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
import com.tormevex.base.view.SwDialog;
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

public class RadioHistoryActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    /**
     * Holds the history rows; the list view is given mAdAdapter, which places ads around them.
     */
    RadioAdapter<Radio> mAdapter;

    private EListView mListView;
    private SwipeRefreshLayout mSwipeLayout;

    TataAdAdapter mAdAdapter;

    private long maxNewsId = 0;

    private int fromIndex = 0;
    private int size = 10;

    private boolean pullLoadFlag = true;
    /**
     * Makes refreshDatas act only on the first onResume, not each time the user comes back to this
     * screen.
     */
    private boolean isFirst = true;
    private boolean parentCallBack = true;
    private View listViewBtn;
    private TextView titleText;
    private View titleBar;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tradio_radio_history);

        listViewBtn = findViewById(R.id.listViewBtn);
        mListView = (EListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mAdapter = new RadioAdapter(this, new ArrayList());
        // Uses the index ad positions from getTataIndexPos, the same list refreshDatas checks
        // before requesting ads.
        ttNativeAdPositioning = getClientPosition();
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);

        titleText = (TextView) findViewById(R.id.titleText);
        final ViewBinder viewBinder =
                new ViewBinder.Builder(R.layout.tradio_ad_radio_row)
                                .titleId(R.id.title)
                                .textId(R.id.subtitle)
                                .build();
        final TTRender staticNativeAdRenderer = new TTRender(viewBinder);
        mAdAdapter.registerAdRenderer(staticNativeAdRenderer);

        // Both events send the creative id to MonitorDataMan with the radio-index tags and to
        // StatGraph under radiohis event names prefixed with UserConfig.product.
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse response) {
                String id ="" +response.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id,"radio-index-impress");
                StatGraph.doPageStat(RadioHistoryActivity.this, UserConfig.product +"-radiohis-impress", id, new HashMap<String, Object>());
            }

            @Override
            public void onNativeClick(View view, NativeResponse response) {
                String id ="" +response.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id,"radio-index-click");
                StatGraph.doPageStat(RadioHistoryActivity.this, UserConfig.product +"-radiohis-click", id, new HashMap<String, Object>());

            }

        });

        // The title is fixed text set in code.
        titleText.setText("历史收听电台");

        mListView.setAdapter(mAdAdapter);
        mListView.setPullLoadEnable(true);
        // Pull-down on the list is off; refresh comes only from the SwipeRefreshLayout set up
        // below.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(RadioHistoryActivity.this);

        titleBar = findViewById(R.id.titleBar);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted for the list header, and getOriginalPosition removes the ad
                // slots to reach the RadioAdapter index.
                position = position -1 ;//for header
                Radio radio = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));

                // History rows with no category open nothing.
                if (radio == null || radio.getCategory() == null)
                    return;
                // Finishes a browser still open from an earlier tap so only the new one stays; the
                // isFinishing check leaves alone one that is already closing.
                if(RadioNewBrowserActivity.instance != null && !RadioNewBrowserActivity.instance.isFinishing()){
                    RadioNewBrowserActivity.instance.finish();
                }
                RadioNewBrowserActivity.open(radio, RadioHistoryActivity.this);

            }
        });

        // This last call overrides the earlier true settings, leaving pull-up loading disabled;
        // onLoadMore does nothing.
        mListView.setPullLoadEnable(false);

        this.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is deleted unless the OK button of this dialog is pressed.
                SwDialog swDialog = new SwDialog(RadioHistoryActivity.this, "删除操作", "你确定要清空收听电台吗?");
                swDialog.setOkListener(new SwDialog.DialogListener() {

                    @Override
                    public void handle() {
                        // The stored queue is cleared first, then the adapter, and
                        // notifyDataSetChanged redraws the now empty list.
                        RadioDataMan.getDataMan().clearRadioQueue();
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                });
                swDialog.show();
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);

    }


    /**
     * Each entry of AdMgr's index positions becomes a fixed ad slot, e.g. [2, 8] asks for ads at
     * positions 2 and 8; an empty list gives no slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> tataIndexPos = AdMgr.getAdMgr().getTataIndexPos();

        final TataNativeAdPositioning.Builder builder =
                        TataNativeAdPositioning.newBuilder();

        if (tataIndexPos.size() > 0)
            for (Integer position : tataIndexPos) {
                builder.addFixedPosition(position);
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

    public void refreshDatas() {
        if (isFirst) {
            isFirst = false;
            // History rows are added before the ad request starts.
            onLoad();
            // An empty position list skips the ad request entirely.
            if (AdMgr.getAdMgr().getTataIndexPos().size() > 0)
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
        }

    }


    @Override
    public void onRefresh() {
        onLoad();
    }


    private void onLoad() {

        // listHistoryRadio returns its result directly, so the spinner is turned on and off within
        // this one call.
        mSwipeLayout.setRefreshing(true);

        refreshPullData(RadioDataMan.getDataMan().listHistoryRadio());

        mSwipeLayout.setRefreshing(false);
    }


    @Override
    public void onLoadMore() {

    }


    /**
     * Replaces existing rows with the full history. No category headers are added here, unlike the
     * index list.
     */
    public void refreshPullData(List<Radio> datas) {

        // A null history is ignored; a non-empty one also shows listViewBtn.
        if (datas != null) {
            if (datas.size() > 0){
                listViewBtn.setVisibility(View.VISIBLE);
            }
            mAdapter.addAll(datas);
            mListView.stopRefresh();
        }

    }

}
