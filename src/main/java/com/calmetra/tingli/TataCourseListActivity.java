/*
 * Shows a list of course menus for the category code passed in the starting intent, with native
 * ads mixed in at positions taken from AdMgr. onCreate wraps TataCourseListAdapter in a
 * TataAdAdapter, and it is the ad adapter that the list view shows; onCreate then fetches the list
 * once through loadQueryMore. onResume starts the ad load only the first time it runs. The
 * activity's items list is handed to the course adapter by reference, so each fetch rewrites that
 * shared list and then notifies the adapter. An item click is mapped from its list position,
 * through the ad adapter, back to the underlying article before that article's detail screen
 * opens.
 */
package com.calmetra.tingli;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.TataActicle;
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

public class TataCourseListActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    /**
     * Category code from the intent extra "type"; it is sent with the request and becomes the
     * banner title when showQuery is empty.
     */
    String query;
    /**
     * Display title from the "showType" extra; it takes precedence over query for the banner.
     */
    String showQuery;
    EListView mListView;
    TataCourseListAdapter mAdapter;
    /**
     * Wraps mAdapter and inserts ad rows; it is the adapter set on the list view, so list
     * positions count ad rows too.
     */
    TataAdAdapter mAdAdapter;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    /**
     * Guards onResume so ads are requested only once per activity instance, not on every return to
     * the screen.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tingshu_book_query_category_list);

        mListView = (EListView) findViewById(R.id.xListView);

        // items is initialised at its declaration, so it is already a non-null empty list here;
        // the adapter keeps this same list, and later changes to items show after
        // notifyDataSetChanged.
        mAdapter = new TataCourseListAdapter(this, items);
        ttNativeAdPositioning = getClientPosition();
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);

        TataNativeAdRenderer adRenderer = new TataNativeAdRenderer(
                new ViewBinder.Builder(R.layout.tingshu_tata_menu_query_row_ad)
                        .mainImageId(R.id.mainimage)
                        .titleId(R.id.title)
                        .textId(R.id.subtitle)
                        .build());

        // Ad rows are inflated from the ad row layout, which fills its image, title and subtitle
        // views by these ids.
        mAdAdapter.registerAdRenderer(adRenderer);

        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                // Concatenating with an empty string turns the creative id into text, so a null id
                // becomes "null".
                String itemId = nativeResponse.getCreativeId() + "";

                // Each impression is reported twice: to MonitorDataMan under a booklist key and to
                // StatGraph under a qtatamenu key, both prefixed with the product name.
                MonitorDataMan.getDataMan().transfer(itemId, UserConfig.product + "-booklist-impress");
                StatGraph.doPageStat(com.calmetra.tingli.TataCourseListActivity.this, UserConfig.product + "-qtatamenu-impress", itemId, new HashMap<String, String>());
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String itemId = nativeResponse.getCreativeId() + "";

                MonitorDataMan.getDataMan().transfer(itemId, UserConfig.product + "-booklist-click");
                StatGraph.doPageStat(com.calmetra.tingli.TataCourseListActivity.this, UserConfig.product + "-qtatamenu-click", itemId, new HashMap<String, String>());
            }
        });

        mListView.setAdapter(mAdAdapter);

        // Both pull gestures are turned off, so loading happens only from onCreate or an
        // onLoadMore callback.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);

        query = getIntent().getStringExtra("type");

        showQuery = getIntent().getStringExtra("showType");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is lowered by one and then translated by the ad adapter into
                // an index in items; for example, position 1 maps to ad-adapter position 0.
                TataActicle tata = mAdapter.getItem(mAdAdapter.getOriginalPosition(position - 1));
                if (tata != null) {
                    // Only menu-type entries react to clicks; other article types are ignored.
                    if (tata.isTataMenu()) {
                        String menuId = (String) tata.getTarget();

                        // The menu is stored through the data manager under its target id before
                        // the detail screen opens.
                        LazyListenDataMan.getDataMan().saveTingshuMenu(tata, menuId);
                        CourseDetailActivity.toCourseDetailActivity(TataCourseListActivity.this, tata);
                    }
                }
            }
        });

        TextView bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        // Banner title preference is showQuery, then query; if both are empty, the layout's own
        // text stays.
        if (!TextUtils.isEmpty(showQuery)) {
            bannerTitle.setText(showQuery);
        } else if (!TextUtils.isEmpty(query)) {
            bannerTitle.setText(query);
        }


        loadQueryMore();
    }

    /**
     * An empty list from AdMgr yields positioning with no fixed slots; each index, duplicates
     * included, is passed to the builder as given.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> radioAdPos = AdMgr.getAdMgr().getRadioListPos();

        // Client-side positioning: ads go at the fixed positions configured in AdMgr.
        TataNativeAdPositioning.Builder builder =
                TataNativeAdPositioning.newBuilder();

        if (radioAdPos.size() > 0) {
            for (Integer pos : radioAdPos) {

                builder.addFixedPosition(pos);
            }
        }

        return builder.build();
    }

    List<TataActicle> items = new ArrayList<TataActicle>();

    /**
     * Required by SwipeRefreshLayout.OnRefreshListener; this screen does nothing on refresh.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadQueryMore();
    }

    public void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
            String placeId = "YOUR_AD_PLACEMENT_ID";

            mAdAdapter.loadAds(placeId);
        }
    }


    /**
     * Fetches the whole list for query and replaces items with it instead of appending, so
     * repeated calls reload rather than page. A null, empty or whitespace-only query skips the
     * request and just ends the load-more state.
     */
    public void loadQueryMore() {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            mListView.stopLoadMore();
            return;
        }

        LazyListenDataMan.getDataMan().listLazyListenCategoryByCode(query, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object task, String error) {

                mListView.stopLoadMore();
            }

            @Override
            public void onComplete(Object task, Object data) {
                List<TataActicle> articles = (List<TataActicle>) data;
                // A null or empty result keeps the current items and disables further
                // pull-to-load.
                if (articles == null || articles.size() == 0) {
                    mListView.setPullLoadEnable(false);
                } else {
                    items.clear();
                    items.addAll(articles);
                    mAdapter.notifyDataSetChanged();
                }
                // Reached on both branches, so the loading state ends after every successful
                // response.
                mListView.stopLoadMore();
            }
        });
    }

    /**
     * mAdapter.clear() empties the shared items list itself, so this also clears the activity's
     * data.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; the activity finishes, and the event is still passed to the
        // superclass.
        if (keyCode == 4)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter for plain keyword strings, one title per row; the list is kept here and not given to
     * ArrayAdapter, so getCount and getItem read it directly.
     */
    static class TipAdapter extends ArrayAdapter {


        private List<String> items;

        public TipAdapter(Context ctx, List<String> items) {
            super(ctx, 0);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            // An out-of-range position returns null instead of throwing.
            if (position < 0 || position >= getCount()) {
                return null;
            } else {
                return items.get(position);
            }
        }

        public View createView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.tingshu_news_query_keyword_row, parent, false);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItem(position);

            // Only a freshly inflated row gets a new holder; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = createView(position, parent);
                ViewHolder holder = new ViewHolder();
                if (convertView != null) {
                    holder.title = (TextView) convertView
                            .findViewById(R.id.title);

                    convertView.setTag(holder);
                }
            }

            if (convertView != null) {

                ViewHolder holder = (ViewHolder) convertView.getTag();

                if (holder.title != null) {

                    holder.title.setText(item);
                }

            }

            return convertView;
        }

        class ViewHolder {
            TextView title;

        }
    }
}
