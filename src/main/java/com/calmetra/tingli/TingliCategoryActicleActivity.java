/*
 * Shows a grid of articles for one category code, loading once on the first resume and again on
 * each swipe-to-refresh. Each load first shows the day's cached list for that code, if there is
 * one, and then asks the server. A successful response is cached and replaces the grid contents.
 * The grid adapter shares the items list, so refreshPullData only rewrites items and notifies.
 * Tapping a cell hands the article to openTarget, which picks a screen by the article's type.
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
import com.tormevex.ebase.data.ListenMenu;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenForwardHelper;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.listenline.CourseListenLineDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class TingliCategoryActicleActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Title from the "category" extra; a null value leaves the layout's title text unchanged.
     */
    private String category;
    /**
     * Makes onResume trigger onLoad only the first time, so returning to this screen does not
     * reload.
     */
    private boolean firstFlag = true;
    private TextView titleText;
    SwipeRefreshLayout mSwipeLayout;
    TextView desc;
    View listViewBtn, setHeadBtn;
    private GridView mListView;
    Timer timer;

    /**
     * Runs the cache step and then the network request in that order, so cached items appear at
     * once and are overwritten later by a non-empty response.
     */
    private void onLoad() {

        List<TataActicle> news = TataDataMan.getDataMan().loadDailyCacheByCategory(code);
        if (news != null && news.size() > 0) {
            refreshPullData(news);
        }

        TingliDataMan.getDataMan().listTingliIndexByCategory(code, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object task, String error) {
                // A failure keeps whatever the cache showed and puts the empty-list message in
                // desc.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object task, Object data) {
                List<TataActicle> tugaListInfos = (List<TataActicle>) data;

                // The response is saved before it is displayed, so the next load starts from this
                // list.
                TataDataMan.getDataMan().saveDailyCacheByCategory(code, tugaListInfos);

                refreshPullData(tugaListInfos);
                // refreshPullData makes listViewBtn visible for a non-empty list and this line
                // then hides it, so the button ends up hidden after a successful response but
                // stays visible after a cache-only load.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });

    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Category code from the "code" extra, used both as the cache key and as the request
     * parameter; it is set in onCreate, before onResume or a refresh can call onLoad.
     */
    String code;

    public void refreshPullData(List<TataActicle> tugaListInfos) {
        // Empty lists are ignored: the current items and the button stay as they are.
        if (tugaListInfos != null && tugaListInfos.size() > 0) {
            listViewBtn.setVisibility(View.VISIBLE);
            items.clear();
            items.addAll(tugaListInfos);
            mAdapter.notifyDataSetChanged();
        }
    }

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kouyu_categoryacticle);
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (GridView) findViewById(R.id.topicList);

        // The adapter receives the items list itself; refreshPullData changes that list and
        // notifies.
        mAdapter = new DailyIndexAdapter(this, items);

        titleText = (TextView) findViewById(R.id.titleText);

        mListView.setAdapter(mAdapter);
        category = getIntent().getStringExtra("category");

        code = getIntent().getStringExtra("code");


        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (category != null) {
            titleText.setText(category);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // GridView has no header rows, so the position indexes items directly.
                TataActicle topicInfo = items.get(position);
                if (topicInfo == null) {
                    return;
                }
                openTarget(topicInfo);
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);//swipe容器
        mSwipeLayout.setOnRefreshListener(this);//设置刷新监听事件
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,//设置刷新图标的颜色
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

    }

    private DailyIndexAdapter mAdapter;

    /**
     * Each swipe reruns the full cache-then-network load; both response callbacks stop the
     * spinner.
     */
    @Override
    public void onRefresh() {
        onLoad();
    }


    /**
     * Each article type keeps its payload in target as a Map, which is mapped onto the matching
     * type by reflection. For listen items a mapping failure falls back to opening by id; for
     * radio and menu items a failure does nothing. Albums open their detail screen.
     */
    final void openTarget(TataActicle tataActicle) {
        if (tataActicle != null) {
            if (tataActicle.isListen()) {
                try {
                    ListenActicle article = ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) tataActicle.getTarget());
                    // Follow-read listen articles open the line detail screen with the id and the
                    // type "listen"; all other listen articles open in the listen browser.
                    if (article.followRead()) {
                        CourseListenLineDetailActivity.open(String.valueOf(tataActicle.getId()), "listen", this);
                    } else {
                        ListenerBrowserActivity.openById(tataActicle.getId(), this);
                    }

                } catch (Exception e) {
                    ListenerBrowserActivity.openById(tataActicle.getId(), this);
                }
            } else if (tataActicle.isRadio()) {
                try {
                    Radio radio = ReflectionUtil.fillObjectByReflect(Radio.class, (Map) tataActicle.getTarget());
                    VoaRadioBrowserActivity.open(radio, this);
                } catch (Exception e) {
                }
            } else if (tataActicle.isListenMenu()) {
                try {
                    ListenMenu menu = ReflectionUtil.fillObjectByReflect(ListenMenu.class, (Map) tataActicle.getTarget());
                    ListenForwardHelper.toListenListFileActivity(this, menu.getId(), menu.getMenuName(), menu);
                } catch (Exception e) {
                }
            } else if (tataActicle.isTataMenu()) {
                // Menu articles are handed whole to LazyListenForwardHelper, with no reflection
                // step.
                LazyListenForwardHelper.openTarget(tataActicle, this);
            }
        }
    }

    List<TataActicle> items = new ArrayList<TataActicle>();

    /**
     * onResume follows onCreate, so code and the views are already set when onLoad first runs.
     */
    public void onResume() {
        super.onResume();

        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }
    }
}
