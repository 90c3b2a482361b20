/*
 * Shows a pull-to-refresh list of apps. On the first resume it fills the list from the saved copy
 * and then asks the server for a fresh list, and each swipe repeats that request. Tapping a row
 * launches the app if its package is installed; otherwise it either starts a download after a
 * confirm dialog or opens the landing page, depending on clickType. Page views, opens and
 * downloads are reported to the stat and analytics helpers.
 */
package com.tormevex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.appupdate.AppDData;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.util.Utils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class TataAppActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * context must be an Activity because overridePendingTransition is called on it after the
     * start.
     */
    public static void toTataAppActivity(Activity context) {
        Intent intent = new Intent(context, TataAppActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    TextView desc;
    TataAppAdapter mAdapter;
    private ListView mListView;
    SwipeRefreshLayout mSwipeLayout;

    /**
     * Makes onResume run the cache load, network request and impression stat only on the first
     * resume, not when coming back from another screen.
     */
    private boolean firstFlag = true;

    private Long menuId;
    private String menuName;
    View setHeadBtn;

    Timer timer;

    Handler handler = new Handler();

    /**
     * On success the server list replaces the rows through refreshPullData; on failure the rows
     * stay as they are and desc gets an empty-list message. Both paths stop the swipe spinner,
     * which onRefresh leaves running.
     */
    private void onLoad() {
        TataAppDataMan.getDataMan().listTataApp(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object tag, Object incomingInfo) {
                // Assumes the result is the List<TataApp> built by the convert step in
                // TataAppDataMan.listTataApp.
                List<TataApp> list = (List<TataApp>) incomingInfo;
                refreshPullData(list);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * An empty cache gives an empty list, which clears the rows because the adapter's addAll
     * replaces its contents.
     */
    private void loadCache() {
        refreshPullData(TataAppDataMan.getDataMan().loadTataAppCache());
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null list leaves the rows untouched; any other list replaces them, since
     * TataAppAdapter.addAll clears before adding.
     */
    public void refreshPullData(List<TataApp> list) {
        if (list != null) {
            mAdapter.addAll(list);
        }
    }

    /**
     * Only when the user confirms is the transfer reported, the download of landpage started under
     * the app title, and a download stat sent.
     */
    public void downloadApp(final TataApp app) {
        SwDialog dialog = new SwDialog(this, "下载", "你确定要下载" + app.getTitle() + "吗?");
        dialog.setOkListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                MonitorDataMan.getDataMan().transfer(app.getTitle(), "tata-app-download");
                AppDData ddd = new AppDData(app.getLandpage(), app.getTitle());
                AppDownload appDownload = new AppDownload(TataAppActivity.this, ddd);
                appDownload.startDownload();
                StatGraph.doPageStat(TataAppActivity.this, "tata-app-download", app.getTitle(), new HashMap<String, String>());
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tata_app_index);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new TataAppAdapter(this, new ArrayList<TataApp>());
        mListView.setAdapter(mAdapter);
        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (menuName != null) {
            titleText.setText(menuName);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // getItem returns null for any position outside the list, so such taps are
                // skipped.
                TataApp tataApp = mAdapter.getItem(which);
                if (tataApp != null) {
                    // An empty package name skips the install check and falls through to the
                    // clickType handling.
                    if (!TextUtils.isEmpty(tataApp.getPkn()) && Utils.isAppInstall(tataApp.getPkn(), TataAppActivity.this)) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(tataApp.getPkn());
                        // The launch intent can be null when the package has no launchable
                        // activity; nothing opens then, but the open stat is still sent.
                        if (intent != null) {
                            startActivity(intent);
                        }
                        StatGraph.doPageStat(TataAppActivity.this, "tata-app-open", tataApp.getTitle(), new HashMap<String, String>());
                    } else {
                        if (tataApp.getClickType() == 1) {
                            downloadApp(tataApp);

                        } else if (tataApp.getClickType() == 0) {
                            ForwardHelper.toWebActivity(TataAppActivity.this, tataApp.getLandpage(), tataApp.getTitle());
                        }
                    }
                }
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment"); //统计页面
        if (firstFlag) {
            firstFlag = false;
            // The cache is shown first so the list is not empty while the request runs; the
            // network result then replaces it.
            loadCache();
            onLoad();
            StatGraph.doPageStat(this, "tata-app-impress", "", getStatMap());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
