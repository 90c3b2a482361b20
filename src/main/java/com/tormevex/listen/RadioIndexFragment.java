/*
 * Fragment showing the daily radio article list, with native ads mixed in and pull-to-refresh. The
 * content adapter is wrapped by an ad adapter whose fixed slots come from AdMgr, and the ListView
 * shows that wrapper, so item clicks must be mapped back to content positions. The first onResume
 * and every swipe refresh call onLoad, which requests ads, fills the list from the local cache and
 * then from a network request whose result replaces it. A Timer started in onCreateView asks the
 * adapter to refresh download progress once a second, and onDestroyView cancels it.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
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

public class RadioIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    TextView desc;
    View listViewBtn;
    ListenFileIndexAdapter mAdapter;
    TataAdAdapter mAdAdapter;
    private ListView mListView;
    private ImageView headerImage;
    private String menuName;

    private View headerBar;
    private Long menuId;
    private boolean firstFlag = true;
    View setHeadBtn;
    SwipeRefreshLayout mSwipeLayout;

    /**
     * Timer callbacks run on the Timer's own thread. They post through this handler so that
     * refreshDownload runs on the thread the handler was created on.
     */
    Handler handler = new Handler();

    Timer timer;

    private TataNativeAdPositioning.TataClientPositioning youDaoNativeAdPositioning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listen_radioindex, container, false);

        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);

        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new ListenFileIndexAdapter(getActivity(), new ArrayList<ListenActicle>());


        // The ad slots must be fixed before the wrapping adapter is built, because the positioning
        // is handed to its constructor.
        youDaoNativeAdPositioning = getClientPosition();
        mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, youDaoNativeAdPositioning);
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.listen_radio_index_ad_row)
                .titleId(R.id.title)
                .textId(R.id.subtitle)
                .build();
        // Ad rows use their own layout, with the ad title and text bound to the title and subtitle
        // views.
        TTRender adRender = new TTRender(viewBinder);

        mAdAdapter.registerAdRenderer(adRender);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View adView, NativeResponse response) {
                // The creative id is turned into a string and reported to both the monitor service
                // and the page statistics. Impressions and clicks use different event keys.
                String adid = response.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(adid, "diantai-index-impress");
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-readindex-impress", adid, new HashMap<String, List<String>>());
            }

            @Override
            public void onNativeClick(View adView, NativeResponse response) {
                String adid = response.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(adid, "diantai-index-click");
                StatGraph.doPageStat(getActivity(), UserConfig.product + "-readindex-click", adid, new HashMap<String, List<String>>());
            }
        });

        mListView.setAdapter(mAdAdapter);

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        // Without a menu name, the layout's own title text stays.
        if (menuName != null) titleText.setText(menuName);

        headerBar = view.findViewById(R.id.titleBar);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position counts ad rows, so it is first converted to the content
                // adapter's index. The null check skips positions the content adapter does not
                // hold.
                ListenActicle item = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
                if (item != null) {
                    ListenerBrowserActivity.open(item, getActivity());
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        timer = new Timer();
        // Starts at once and repeats every 1000 ms until the timer is cancelled in onDestroyView.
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
        return view;
    }

    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        // Each entry in the list from AdMgr adds one fixed ad position.
        List<Integer> adPos = AdMgr.getAdMgr().getRadioIndexPos();

        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();

        for (Integer i: adPos) {
            builder.addFixedPosition(i.intValue());
        }

        TataNativeAdPositioning.TataClientPositioning positioning = builder.build();

        return positioning;
    }

    private void onLoad() {
        mAdAdapter.loadAds("YOUR_AD_UNIT_ID");

        // 先加载本地缓存，然后重新加载新的数据
        List<ListenActicle> books = ListenDataMan.getListenDataMan().loadRadioDailyCache();
        // Cached articles are shown at once so the list is not empty while the request runs. An
        // empty or missing cache is skipped.
        if (books != null && books.size() > 0) {
            refreshPullData(books);
        }

        ListenDataMan.getListenDataMan().listDailyRadioActicle(new HttpModuleHandleListener() {

            @Override
            public void onFail(Object request, String msg) {
                // On failure, any cached rows stay in the list while the message changes. The
                // refresh spinner is stopped on both the failure and completion paths.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object request, Object obj) {
                List<ListenActicle> books = (List<ListenActicle>) obj;
                // refreshPullData ignores a null or empty result, so in that case the cached rows
                // remain.
                refreshPullData(books);

                // Hidden on any completion, even when no articles came back.
                listViewBtn.setVisibility(View.GONE);

                mSwipeLayout.setRefreshing(false);
            }
        });
    }


    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<ListenActicle> books) {
        // A list of at least one article replaces the adapter's rows; null or empty input changes
        // nothing.
        if (books != null && books.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAll(books);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private boolean isFirst = true;

    public void refreshDownload() {
        mAdapter.refreshProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads; later ones keep the current rows until the user swipes to
        // refresh.
        if (isFirst) {
            isFirst = false;
            onLoad();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the repeating task so it does not keep posting refresh work after the view is
        // gone.
        if (timer != null) timer.cancel();
    }
}
