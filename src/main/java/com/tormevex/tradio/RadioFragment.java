/*
 * Shows the radio index as a list with category header rows and native ad slots mixed in. The
 * first load fills the list from a JSON copy kept in RadioDataMan preferences, starts the ad
 * request, then asks RadioDataMan.listIndex for fresh data. Each successful response is saved back
 * under the same key, so a later first load has rows to show before the network answers. Both the
 * cache path and the network path go through refreshPullData, which inserts headers with
 * fixListMenu before adding rows to RadioAdapter. That adapter is wrapped by TataAdAdapter, so
 * list positions must be mapped back through getOriginalPosition before looking up a Radio.
 */
package com.tormevex.tradio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tormevex.base.AdMgr;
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
import com.tormevex.base.ETMan;
import com.tormevex.listen.TTRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    /**
     * Holds only radio rows and category headers; the list view is given mAdAdapter, which places
     * ads around these rows.
     */
    RadioAdapter<Radio> mAdapter;

    EListView mListView;
    SwipeRefreshLayout mSwipeLayout;

    TataAdAdapter mAdAdapter;

    private long maxNewsId = 0;

    private int fromIndex = 0;
    private int size = 10;

    private boolean pullLoadFlag = true;
    /**
     * Makes refreshDatas do its work only once per instance; onResume and setUserVisibleHint can
     * both call it.
     */
    private boolean isFirst = true;
    private boolean parentCallBack = true;
    private View listViewBtn;
    private View titleBar;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.tradio_radio, container, false);

        listViewBtn = view.findViewById(R.id.listViewBtn);
        mListView = (EListView) view.findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mAdapter = new RadioAdapter(getActivity(), new ArrayList());

        // Ad positions are computed before TataAdAdapter is built, because its constructor takes
        // the positioning.
        ttNativeAdPositioning = getClientPosition();
        mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, ttNativeAdPositioning);

        final ViewBinder viewBinder =
                new ViewBinder.Builder(R.layout.tradio_ad_radio_row)
                                .titleId(R.id.title)
                                .textId(R.id.subtitle)
                                .build();
        final TTRender staticNativeAdRenderer = new TTRender(viewBinder);
        mAdAdapter.registerAdRenderer(staticNativeAdRenderer);

        // Impressions and clicks are reported the same way: the creative id, made a string by
        // concatenation, goes to MonitorDataMan with a radio-index tag and to StatGraph under an
        // event name prefixed with UserConfig.product.
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse response) {
                String id ="" +response.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id,"radio-index-impress");
                StatGraph.doPageStat(getActivity(), UserConfig.product +"-radiofrag-impress", id, new HashMap<String, Object>());
            }

            @Override
            public void onNativeClick(View view, NativeResponse response) {
                String id ="" +response.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id,"radio-index-click");
                StatGraph.doPageStat(getActivity(), UserConfig.product +"-radiofrag-click", id, new HashMap<String, Object>());


            }

        });

        mListView.setAdapter(mAdAdapter);
        mListView.setPullLoadEnable(true);
        // Pull-down on the list itself is off; refresh comes from the surrounding
        // SwipeRefreshLayout, whose listener is this fragment.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(RadioFragment.this);

        titleBar = view.findViewById(R.id.titleBar);
        // The title bar stays only when RadioConfig.radioHeadExist is true.
        if(!RadioConfig.radioHeadExist){
            titleBar.setVisibility(View.GONE);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view counts a header row at position 0, so one is subtracted, and
                // getOriginalPosition then removes the ad slots to give the RadioAdapter index.
                position = position -1 ;//for header
                Radio radio = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));

                // Rows with no category open nothing; the header entries from fixListMenu have
                // only a name set.
                if (radio == null || radio.getCategory() == null)
                    return;

                RadioNewBrowserActivity.open(radio, getActivity());

            }
        });

        // This last call wins, so loading by pulling up ends disabled despite the earlier true
        // settings; onLoadMore does nothing anyway.
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(RadioFragment.this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        return view;
    }


    /**
     * Turns each entry of AdMgr's radio list positions into a fixed ad slot, e.g. [3, 10] asks for
     * ads at positions 3 and 10; an empty list builds a positioning with no fixed slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> tataIndexPos = AdMgr.getAdMgr().getRadioListPos();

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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only while isFirst is set and the views exist, that is once mListView was assigned
        // in onCreateView; isFirst is cleared before refreshDatas is called.
        if (isVisibleToUser && isFirst && mListView != null) {
            this.isFirst = false;
            refreshDatas();
        }
    }

    public void refreshDatas() {
        if (isFirst) {
            isFirst = false;

            // Cached rows are shown before the network request, so the list is not empty while it
            // runs; onLoad then adds the fresh rows.
            loadCache();

          mAdAdapter.loadAds("YOUR_AD_UNIT_ID");

            onLoad();
        }

    }

    public void loadCache() {


        try {
            String js1 = RadioDataMan.getDataMan().getPref("radio_index_menus","[]");


            // Wraps the stored array so it can be read as an object: "[]" becomes {"datas":[]},
            // and a stored array of two radios becomes {"datas":[{...},{...}]}.
            String js ="{\"datas\":"+js1+"}";


            Map<String,Object> map = ReflectionUtil.fillMapByReflect(Radio.class, new JSONObject(js));
            // fillMapByReflect turns the "datas" array into Radio objects for refreshPullData; a
            // JSON error is only logged and the list is left as it was.
            refreshPullData((List) map.get("datas"));
        } catch (JSONException e) {
            Log.w("cache", e);
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }


    private void onLoad() {


        // The spinner is turned off in both callbacks, on failure as well as on success.
        mSwipeLayout.setRefreshing(true);
        RadioDataMan.getDataMan().listIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String errMsg) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object tag, Object data) {

                // A null or empty result is only logged here; refreshPullData ignores null and
                // adds nothing for an empty list.
                List<Radio> radios = (List<Radio>) data;

                if (radios == null || radios.size() == 0)
                    Log.i("index", "no more content");

                // The result, empty or not, is serialized with Gson and stored under the key
                // loadCache reads, replacing the previous cache.
                String jsonString = ETMan.getMananger().getGson().toJson(data);
                RadioDataMan.getDataMan().savePref("radio_index_menus", jsonString);


                refreshPullData(radios);
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Inserts a header entry, named after the category, before each run of radios sharing a category.
     */
    public void fixListMenu(List<Radio> datas) {
        // Changes datas in place, so the list must allow add; an empty list is left untouched and
        // gets no header.
        if (datas.size() < 1)
            return;
        String preCategory = datas.get(0).getCategory();
        Radio preRadio = new Radio();
        preRadio.setName(datas.get(0).getCategory());
        datas.add(0, preRadio);

        // Starts at 2 because index 0 now holds the first header and index 1 the first radio,
        // which preCategory already matches. With categories A, A, B the list becomes [hA, A, A,
        // B]; i=2 matches A, i=3 sees B, inserts hB at 3 and moves to 4, giving [hA, A, A, hB, B].
        for (int i = 2; i < datas.size(); i++) {
            String category = datas.get(i).getCategory();
            // The match ignores case, so "Music" and "music" share one header; each radio's
            // category must be non-null here.
            if (category.equalsIgnoreCase(preCategory)) {
                preCategory = category;
                continue;
            }
            Radio radio = new Radio();
            radio.setName(category);
            datas.add(i, radio);
            preCategory = category;
            // Steps past the radio that the insert shifted right, since it already starts the new
            // run and needs no header.
            i++;
        }

    }




    @Override
    public void onLoadMore() {

    }


    /**
     * Replaces the items already in the adapter. A null list is ignored. A
     * non-empty one makes listViewBtn visible.
     */
    public void refreshPullData(List<Radio> datas) {

        if (datas != null) {
            if (datas.size() > 0){
                listViewBtn.setVisibility(View.VISIBLE);
            }
            // Headers are inserted before addAll so they reach the adapter together with the rows
            // they label.
            fixListMenu(datas);
            mAdapter.addAll(datas);
            mListView.stopRefresh();
        }

    }

}
