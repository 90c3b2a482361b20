/*
 * Shows a grid of articles for the category code passed in the launching intent. Loading first
 * shows the daily cache for that code, then requests the list over the network, saves the result
 * as the new cache and shows it. The grid's adapter shares the `items` list, so `refreshPullData`
 * rewrites that list in place and then notifies the adapter. A load runs on the first resume and
 * on each swipe-to-refresh, and tapping a cell opens a listening or radio screen depending on the
 * article's kind.
 */
package com.calmetra.tingli;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.listenline.CourseListenLineDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class KouyuCategoryActicleActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Makes only the first `onResume` trigger a load; returning to the screen later keeps the
     * current grid, and any further load comes from swipe-to-refresh.
     */
    private boolean firstFlag = true;

    String code;
    View listViewBtn;
    TextView desc;

    SwipeRefreshLayout mSwipeLayout;

    Timer timer;
    Handler handler = new Handler();

    private GridView mListView;
    private KouyuCourseListAdapter mAdapter;
    /**
     * The adapter keeps this same list instance, so it must be changed in place (clear/addAll)
     * rather than reassigned, or the grid would keep drawing the old list.
     */
    List<TataActicle> items = new ArrayList<>();
    private String category;

    private void onLoad() {
        // Cached entries appear at once, before the request returns; with no cache the grid stays
        // as it was until the response arrives.
        List<TataActicle> tas = TataDataMan.getDataMan().loadDailyCacheByCategory(code);
        if (tas != null && tas.size() > 0)
            refreshPullData(tas);

        TataDataMan.getDataMan().listKouyuIndexByCategory(code, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object target, String msg) {
                // On failure only the message and the spinner change; the items and the button
                // stay, so cached content remains visible.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object target, Object result) {
                List<TataActicle> list = (List<TataActicle>)result;

                // The unchecked cast trusts the response to be a list of articles; it is saved
                // before display so a later load can show it from cache first.
                TataDataMan.getDataMan().saveDailyCacheByCategory(code, list);
                refreshPullData(list);
                // This runs after `refreshPullData`, so the button ends up hidden even when that
                // call has just made it visible.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<TataActicle> list) {
        // Empty lists are ignored, so the grid keeps its old contents and the button keeps its
        // visibility.
        if (list != null && list.size() > 0) {
            listViewBtn.setVisibility(View.VISIBLE);
            items.clear();
            items.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kouyu_categoryacticle);

        listViewBtn = (View) findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (GridView) findViewById(R.id.topicList);
        mAdapter = new KouyuCourseListAdapter(KouyuCategoryActicleActivity.this, items);
        this.titleText = (TextView) findViewById(R.id.titleText);
        mListView.setAdapter(mAdapter);

        // `code` selects the data to load, while `category` only sets the title; a null category
        // leaves the layout's own title text.
        category = getIntent().getStringExtra("category");
        code = getIntent().getStringExtra("code");


        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (category != null)
            titleText.setText(category);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes `items` directly, which holds because the adapter's count
                // is the size of that same list.
                TataActicle ta = items.get(position);
                if (ta != null)
                    openTarget(ta);
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pulling down calls `onRefresh`, which repeats the full cache-then-network load.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    private TextView titleText;

    /**
     * Listen articles have their target map copied into a `ListenActicle`; `followRead` picks the
     * line-detail screen, otherwise the browser opens by id, and any failure in the conversion or
     * cast also falls back to the browser. Radio articles open the radio browser, and a failed
     * conversion does nothing. Other kinds are ignored.
     */
    final void openTarget(TataActicle ta) {
        if (ta == null)
            return;

        if (ta.isListen()) {
            try {
                ListenActicle la = (ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) ta.getTarget());
                if (la.followRead()) {
                    CourseListenLineDetailActivity.open(String.valueOf(ta.getId()), "listen", KouyuCategoryActicleActivity.this);
                } else
                    ListenerBrowserActivity.openById(ta.getId(), KouyuCategoryActicleActivity.this);
            } catch (Exception e) {
                ListenerBrowserActivity.openById(ta.getId(), KouyuCategoryActicleActivity.this);
            }
        } else if (ta.isRadio()) {
            try {
                Radio r = (Radio) ReflectionUtil.fillObjectByReflect(Radio.class, (Map) ta.getTarget());
                VoaRadioBrowserActivity.open(r, KouyuCategoryActicleActivity.this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
