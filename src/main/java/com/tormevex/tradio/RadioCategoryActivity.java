/*
 * Shows the radios of one category in a list, with native ads mixed in at configured positions.
 * onCreate reads the category key and display name from the intent, wraps the radio adapter in an
 * ad adapter, and wires up the list and the swipe layout. On the first onResume, the list is
 * filled from JSON cached under a per-category preference key, ads start loading, and the category
 * is requested from RadioDataMan. A successful response is saved back under that same key, so the
 * next launch can show it before the network answers. Swipe-to-refresh repeats the request.
 */
package com.tormevex.tradio;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.util.ReflectionUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for both the swipe layout and the list, so onRefresh and
 * onLoadMore are the entry points for both views.
 */
public class RadioCategoryActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    private long maxNewsId = 0;
    private int fromIndex = 0;
    private int size = 10;
    private boolean pullLoadFlag = true;//pull模式
    RadioAdapter<Radio> mAdapter;
    TataAdAdapter mAdAdapter;
    EListView mListView;
    SwipeRefreshLayout mSwipeLayout;
    private boolean isFirst = true;
    private boolean parentCallBack = true;
    String query;
    private View titleBar;
    private TextView titleText;
    private String showQuery;
    private View listViewBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tradio_radio_by_category);

        // "type" is the category key used for the request and the cache key, while "showType" is
        // only used for the title and for stats.
        query = getIntent().getStringExtra("type");
        showQuery = getIntent().getStringExtra("showType");

        listViewBtn = findViewById(R.id.listViewBtn);

        mListView = (EListView) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mAdapter = new RadioAdapter<Radio>(this, new ArrayList<Radio>());

        // The positioning must exist before the ad adapter, because it is passed to the ad
        // adapter's constructor.
        ttNativeAdPositioning = getClientPosition();
        // The list is given mAdAdapter, not mAdapter, so list positions count ad rows too, and the
        // click handler has to map them back.
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);

        titleText = (TextView) findViewById(R.id.titleText);

        // Ad rows use their own row layout, with the ad title bound to R.id.title and its text to
        // R.id.subtitle.
        TTRender ttRender = new TTRender(new ViewBinder.Builder(R.layout.tradio_ad_radio_row).titleId(R.id.title).textId(R.id.subtitle).build());

        mAdAdapter.registerAdRenderer(ttRender);

        // Each impression and click is reported twice: to MonitorDataMan under a radio-index tag,
        // and as a page stat named from UserConfig.product plus a radiocate suffix. The creative
        // id is turned into a string by concatenation.
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                String adv = nativeResponse.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(adv, "radio-index-impress");
                StatGraph.doPageStat(RadioCategoryActivity.this, UserConfig.product + "-radiocate-impress", adv, new HashMap());
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String adv = nativeResponse.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(adv, "radio-index-click");
                StatGraph.doPageStat(RadioCategoryActivity.this, UserConfig.product + "-radiocate-click", adv, new HashMap());
            }
        });

        // When showType is missing or empty, the title keeps the layout's own text.
        if(!TextUtils.isEmpty(showQuery)){
            titleText.setText(showQuery);
        }

        mListView.setAdapter(mAdAdapter);
        mListView.setPullLoadEnable(true);
        // Pull-refresh on the list itself is off, so refreshing comes only from the surrounding
        // SwipeRefreshLayout.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        titleBar = findViewById(R.id.titleBar);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is shifted down by one before mapping, so list position 1 is
                // treated as row 0 of the ad adapter. getOriginalPosition then converts that
                // ad-mixed position to an index in mAdapter.
                i = i - 1;
                Radio r = (Radio) mAdapter.getItem(mAdAdapter.getOriginalPosition(i));
                // Only a radio that has a category opens the browser screen; a null item or a null
                // category does nothing.
                if (r != null && r.getCategory() != null){
                    RadioNewBrowserActivity.open(r, RadioCategoryActivity.this);
                }
            }


        });

        // This call comes after the two earlier true calls, so load-more on the list ends up
        // disabled, and onLoadMore has no body.
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // The spinner cycles through the app's main color and then three platform colors.
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    /**
     * Each entry from AdMgr becomes a fixed ad slot in the list; an empty list gives a positioning
     * with no fixed slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition(){
        List<Integer> integer = AdMgr.getAdMgr().getRadioListPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if(integer.size() > 0){
            for(Integer pos: integer){
                builder.addFixedPosition(pos);
            }
        }
        return builder.build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshDatas runs on every resume, but its isFirst guard makes it do work only once.
        refreshDatas();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getStatType() {
        return "radio_category";
    }

    @Override
    public String getStatValue() {
        // For example, type "jazz" and showType "Jazz" give "jazz-Jazz"; a missing extra shows up
        // as "null".
        return query + "-" + showQuery;
    }

    /**
     * The isFirst guard keeps later resumes from reloading the same radios again.
     */
    public void refreshDatas() {
        if (isFirst) {
            isFirst = false;
            loadCache();
            // The cache is read before the ads and the network request, so stored rows appear
            // right away.
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
            onLoad();
        }
    }

    public void loadCache() {
        try {
            // With no cache, the "[]" default yields an empty list. The array is wrapped in an
            // object so fillMapByReflect can read it under "datas"; for example, [{...}] becomes
            // {"datas":[{...}]}.
            String content = RadioDataMan.getDataMan().getPref("radio_index_menus_" + query, "[]");
            String jsonConent = "{\"datas\":" + content + "}";
            JSONObject jobjs = new JSONObject(jsonConent);
        HashMap map = ReflectionUtil.fillMapByReflect(Radio.class, jobjs);
        List<Radio> radios = (List<Radio>) map.get("datas");
        refreshPullData(radios);
        } catch (JSONException e) {
            // A malformed cache is only logged; the list keeps its contents and the network load
            // still runs.
            Log.w("cache", e);
        }


    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh loads again and replaces the list already shown with the result.
        onLoad();
    }

    @Override
    public void onLoadMore() {

    }

    private void onLoad() {
        // The spinner is turned on before the request, and both callbacks turn it off.
        mSwipeLayout.setRefreshing(true);
        RadioDataMan.getDataMan().listRadioByCategory(query, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object stat, String msg) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object from, Object object) {
                List<Radio> rs = (List<Radio>) object;
                // An empty result is only logged; it is still saved to the cache and passed to
                // refreshPullData.
                if (rs == null || rs.size() == 0) {
                    Log.i("index", "no more content");
                }

                // Gson serializes the response list so that loadCache can parse it back on the
                // next launch.
                String content = ETMan.getMananger().getGson().toJson(object);
                // This key matches the one loadCache reads for the same query.
                RadioDataMan.getDataMan().savePref("radio_index_menus_" + query, content);

                refreshPullData(rs);
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }



    /**
     * Replaces the adapter's contents with the given list. A null list is skipped, and the button
     * is only shown for a non-empty list.
     */
    public void refreshPullData(List<Radio> objects) {
        if (objects != null) {
            if (objects.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            // A non-null list is handed to the adapter even when it is empty.
            mAdapter.addAll(objects);
            mListView.stopRefresh();
        }
    }


}
