/*
 * Shows the articles of one topic, chosen by the "code" intent extra, in an endless list that
 * fetches pages through ListenDataMan.listActicleByTopic. Results are appended to items, which
 * backs ListenFileIndexAdapter; a TataAdAdapter wraps that adapter to insert ad rows at fixed
 * positions from AdMgr. The first load runs on the first onResume, and later pages come from the
 * list's load-more callback. isLoading keeps to one request at a time, and page advances after
 * each completed request. A one-second Timer posts progress refreshes to the main thread until
 * onDestroy cancels it.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenTopicActicleActivity extends ETActivity implements EListView.IXListViewListener {
    ListenFileIndexAdapter mAdapter;
    EListView mListView;
    /**
     * Index of the next page to request; it is reset to 0 for a fresh load and incremented after
     * each completed request.
     */
    int page = 0;
    /**
     * Set while a request is in flight; both load paths check it so that a second request is not
     * started.
     */
    boolean isLoading = false;

    Handler handler = new Handler();
    TextView desc;
    View listViewBtn;
    /**
     * Makes onResume start the first load and ad request only once per activity instance.
     */
    private boolean isFirstFlag = true;
    List<ListenActicle> items = new ArrayList<ListenActicle>();
    private String title;
    private String code;
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_radio_topic_acticle_list);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);


        mListView = (EListView) findViewById(R.id.xListView);
        mAdapter = new ListenFileIndexAdapter(this, items);

        title = getIntent().getStringExtra("name");
        code = getIntent().getStringExtra("code");

        // Pull-to-refresh is disabled, so loading is driven by load-more at the list's end.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        tataClientPositioning = getClientPosition();
        // The list is given the ad adapter, so list positions include ad rows and must be mapped
        // back before indexing mAdapter.
        mAdAdapter = new TataAdAdapter(this, mAdapter, tataClientPositioning);
        TTRender render = new TTRender(new ViewBinder.Builder(R.layout.listen_radio_index_ad_row)
                .titleId(R.id.title).textId(R.id.subtitle).build());
        mAdAdapter.registerAdRenderer(render);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse n) {
                // Appending to "" turns the creative ID into a string for both reporting calls.
                String adId = n.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(adId, "diantai-index-impress");
                // Events are logged under a product-prefixed name, while MonitorDataMan gets fixed
                // keys.
                StatGraph.doPageStat(ListenTopicActicleActivity.this, UserConfig.product + "-index-impress", adId, new HashMap<String, Object>());
            }

            @Override
            public void onNativeClick(View view, NativeResponse n) {
                String adId = n.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(adId, "diantai-index-click");
                StatGraph.doPageStat(ListenTopicActicleActivity.this, UserConfig.product + "-index-click", adId, new HashMap<String, Object>());
            }
        });
        mListView.setAdapter(mAdAdapter);
        TextView textView = (TextView) this.findViewById(R.id.titleText);
        if (title != null) {
            textView.setText(title);
        }


        timer = new Timer();
        // The TimerTask runs on the timer's own thread, so it posts to handler, which was created
        // with the activity on the main thread, where the adapter can touch its views. It starts
        // after 0 ms and repeats every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDownload();
                    }
                });
            }
        }, 0, 1000);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // skip the header row, then map past inserted ad rows
                int dis = mListView.getHeaderViewsCount() < 1 ? 0 : 1;
                ListenActicle acticle = mAdapter.getItem(mAdAdapter.getOriginalPosition(i - dis));
                // Checked so that a position mapping to no article does not open the browser.
                if (acticle != null) {
                    ListenerBrowserActivity.open(acticle, ListenTopicActicleActivity.this);
                }

            }
        });
    }

    TataAdAdapter mAdAdapter;
    private TataNativeAdPositioning.TataClientPositioning tataClientPositioning;


    /**
     * Adds one fixed ad slot for each index from AdMgr; an empty list builds a positioning with no
     * slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        TataNativeAdPositioning.Builder builder =
                TataNativeAdPositioning.newBuilder();
        java.util.List<Integer> ns = AdMgr.getAdMgr().getRadioIndexPos();
        for (Integer p : ns) {
            builder.addFixedPosition(p);
        }

        return builder.build();
    }


    Timer timer;

    public void refreshDownload() {
        mAdapter.refreshProgress();
    }

    public void onResume() {
        super.onResume();
        if (isFirstFlag) {
            isFirstFlag = false;
            onLoadOnFirst();
            // Ads are requested only when at least one ad position is configured.
            if (AdMgr.getAdMgr().getRadioIndexPos().size() > 0) {
                mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
            }
        }

    }

    public void loginBack(View view) {
        this.finish();
    }

    @Override
    public void onRefresh() {
        onLoadOnFirst();
    }


    /**
     * Starts over from page 0; items is cleared only when the response arrives, so the current
     * rows stay visible until they are replaced and remain unchanged if the request fails.
     */
    private void onLoadOnFirst() {
        if (!isLoading) {
            desc.setText("正在加载...");
            isLoading = true;
            page = 0;
            ListenDataMan.getListenDataMan().listActicleByTopic(this.code, page, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object caller, String errMsg) {
                    // A failure shows the empty-list message and ends the footer's loading state
                    // without changing items.
                    desc.setText("当前列表没有内容");

                    isLoading = false;
                    mListView.stopLoadMore();

                }

                @Override
                public void onComplete(Object caller, Object ret) {
                    items.clear();
                    refreshPullData((List<ListenActicle>) ret);
                    desc.setText("正在加载...");
                    listViewBtn.setVisibility(View.GONE);

                    isLoading = false;
                    // After the first load fetches page 0, page becomes 1, so the next onLoad
                    // requests page 1.
                    page++;
                    mListView.stopLoadMore();
                }
            });
        }
    }

    /**
     * If a request is already running, it only ends the load-more state so the footer does not
     * stay spinning, and no duplicate request is sent.
     */
    private void onLoad() {
        if (isLoading) {
            mListView.stopLoadMore();
            return;
        }
        desc.setText("正在加载...");
        isLoading = true;

        ListenDataMan.getListenDataMan().listActicleByTopic(this.code, page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object caller, String errMsg) {
                desc.setText("当前列表没有内容");

                isLoading = false;
                mListView.stopLoadMore();
            }

            @Override
            public void onComplete(Object caller, Object ret) {
                refreshPullData((List<ListenActicle>) ret);
                desc.setText("正在加载...");
                listViewBtn.setVisibility(View.GONE);

                isLoading = false;
                // The page advances on any completion, including an empty or null result.
                page++;
                mListView.stopLoadMore();
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores a null result; a non-empty list makes listViewBtn visible, and the rows are appended
     * to items, the list passed to the adapter's constructor, before the adapter is notified.
     */
    public void refreshPullData(List<ListenActicle> list) {
        if (list != null) {

            if (list.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            items.addAll(list);

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating refresh task when the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Called by EListView when the user reaches the end of the list; it defers to onLoad, which
     * checks isLoading itself.
     */
    public void onLoadMore() {
        onLoad();
    }
}
