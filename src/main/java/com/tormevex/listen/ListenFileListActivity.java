/*
 * Shows the audio items of one menu, named by the launching intent's id, name and menu extras, in
 * a ListView whose adapter is a TataAdAdapter wrapping a ListenFileListAdapter, with native ads at
 * fixed positions from AdMgr. The first onResume shows cached items for the menu and then requests
 * fresh ones; both replace the adapter's list through refreshPullData. A Timer started in onCreate
 * posts a progress refresh to the main thread every second until onDestroy cancels it. Clicks map
 * the tapped position back through the ad adapter, and a button toggles the menu as a favorite.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.ListenMenu;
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

public class ListenFileListActivity extends ETActivity implements EListView.IXListViewListener {

    /**
     * 0 when the intent has no id extra; used both as the load key and, as a string, as the
     * favorite key.
     */
    Long menuId;
    private String menuName;

    /**
     * Created during construction on the main thread, so runnables posted from the timer thread
     * run there.
     */
    Handler handler = new Handler();
    ListView mListView;
    ListenFileListAdapter mAdapter;
    TataAdAdapter mAdAdapter;
    ListenMenu menu;
    TextView desc;

    Timer timer;

    private boolean isFirstFlag = true; //标识是第一次进入该页面

    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_filelist);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView)findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new ListenFileListAdapter(this, new ArrayList<ListenActicle>());

        menuName = getIntent().getStringExtra("name");
        menuId = getIntent().getLongExtra("id", 0L);
        menu = (ListenMenu) getIntent().getSerializableExtra("menu");

        ttNativeAdPositioning = getClientPosition();

        // The ListView gets this wrapper, not mAdapter, so list positions count ad rows and must
        // be mapped back through getOriginalPosition.
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);
        TTRender2 listenArticleA = new TTRender2(
                new ViewBinder.Builder(R.layout.listen_file_simple_row_ad)
                        .titleId(R.id.title)
                        .textId(R.id.subtitle)
                        .build());
        mAdAdapter.registerAdRenderer(listenArticleA);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View v, NativeResponse nativeResponse) {
                // The creative id turned into a string tags both the monitor transfer and the page
                // stat; impressions go to both, clicks only to StatGraph.
                String uuid = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(uuid, UserConfig.product + "-listenfile-impress");
                StatGraph.doPageStat(ListenFileListActivity.this, UserConfig.product + "-listenfile-impress", uuid, new HashMap<>());
            }

            @Override
            public void onNativeClick(View v, NativeResponse nativeResponse) {
                String uuid = "" + nativeResponse.getCreativeId();
                StatGraph.doPageStat(ListenFileListActivity.this, UserConfig.product + "-listenfile-click", uuid, new HashMap<>());
            }
        });
        mListView.setAdapter(mAdAdapter);

        TextView titleText = (TextView)findViewById(R.id.titleText);
        if (menuName != null) {
            titleText.setText(menuName);
        }

        // TimerTask runs on the Timer's own thread, so the refresh is posted to the handler to
        // touch views on the UI thread; the first run is immediate, then one every 1000 ms.
        timer = new Timer();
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

                // Headers are counted as 0 or 1 only: with one header, tapping position 3 gives 2,
                // which getOriginalPosition then converts past any ad rows into a position in
                // mAdapter.
                int size = mListView.getHeaderViewsCount();
                if(size<1) {
                    size = 0;
                }else{
                    size = 1;
                }
                ListenActicle ea =mAdapter.getItem(mAdAdapter.getOriginalPosition(i-size));

                // getItem returns null for positions outside the list, so such taps do nothing.
                if (ea != null) {
                    ListenerBrowserActivity.open(ea, ListenFileListActivity.this);
                }
            }
        });

        final TextView favorBtn = (TextView)findViewById(R.id.favorBtn);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent's menu is used when present; otherwise it is loaded by id and kept
                // for later clicks if found.
                if(menu==null) {
                    menu = ListenDataMan.getListenDataMan().loadListenMenu(menuId);
                }

                if (menu == null) {
                    ToastUtils.show("获取专辑信息失败，无法收藏");
                    return;
                }

                // Favorite state is read again on each click, so the label follows the stored
                // state; adding also saves the menu under the same id string.
                String mId = String.valueOf(menuId);
                boolean isSave = ListenMenuDataMan.getDataMan().isFavor(mId);
                if (!isSave) {
                    ListenMenuDataMan.getDataMan().addFavor(mId);
                    favorBtn.setText("取消收藏");
                    ToastUtils.show("已添加到收藏");
                    ListenMenuDataMan.getDataMan().saveMenu(mId, menu);
                } else {
                    ListenMenuDataMan.getDataMan().removeFavor(mId);
                    favorBtn.setText("添加收藏");
                }
            }
        });

        String mId = String.valueOf(menuId);
        boolean isSave = ListenMenuDataMan.getDataMan().isFavor(mId);
        if (isSave) {
            favorBtn.setText("取消收藏");
        } else {
            favorBtn.setText("添加收藏");
        }

        if (!UserConfig.TATA_MENU_FAVOR_SUPPORT) {
            favorBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Each value from AdMgr becomes a fixed ad slot; an empty list yields positioning with no
     * slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition(){
        List<Integer> line = AdMgr.getAdMgr().getListenFile();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if(line.size()>0) {
            for(Integer i : line) {
                builder.addFixedPosition(i);
            }
        }
        TataNativeAdPositioning.TataClientPositioning  ttNativeAdPositioning =  builder.build();
        return ttNativeAdPositioning;
    }

    /**
     * Requests ads only when at least one slot is configured, from the same list getClientPosition
     * reads.
     */
    private void requestAds(){
        if(AdMgr.getAdMgr().getListenFile().size()>0) {
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
        }
    }

    /**
     * Has the public void (View) shape that android:onClick handlers need; opens the download list
     * for this menu.
     */
    public void toDownload(View view) {
        ListenForwardHelper.toListenDownloadListActivity(this, menuId, menuName);
    }

    public void refreshDownload() {
        mAdapter.refreshProgress();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Loads only on the first resume, so returning from another screen keeps the current list
        // instead of reloading.
        if(isFirstFlag){
            isFirstFlag = false;
            onLoad();
            requestAds();
        }
    }

    @Override
    public void loginBack(View v) {
        finish();
    }


    @Override
    public void onRefresh() {
        onLoad();
    }

    @Override
    public void onLoadMore() {

    }

    View listViewBtn;

    /**
     * Cached items fill the list first so it is not empty while the request runs; the network
     * result then replaces them by the same path. On failure any cached items stay and only the
     * text changes.
     */
    private void onLoad() {

        desc.setText("正在加载...");

        List<ListenActicle> result = ListenDataMan.getListenDataMan().loadCacheByMenu(String.valueOf(menuId));
        if (result != null && result.size() > 0) {
            refreshPullData(result);
            desc.setText("正在加载...");
            listViewBtn.setVisibility(View.GONE);
        }

        ListenDataMan.getListenDataMan().listActicleByMenu(menuId, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object requestData, String statusMessage) {
                desc.setText("当前列表没有内容");
            }

            @Override
            public void onComplete(Object requestData, Object data) {
                // The result is cast unchecked to a list of ListenActicle; refreshPullData ignores
                // null.
                refreshPullData((List<ListenActicle>) data);
                desc.setText("正在加载...");
                listViewBtn.setVisibility(View.GONE);
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Null is ignored, while an empty list still replaces the current items and leaves the list
     * blank.
     */
    public void refreshPullData(List<ListenActicle> data) {
        if (data != null) {
            if (data.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            mAdapter.addAll(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
