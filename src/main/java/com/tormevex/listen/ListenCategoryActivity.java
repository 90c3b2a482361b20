/*
 * Lists the menus of one category, named by the "name" extra, and opens a menu's file list on tap.
 * Loading runs on the first onResume and again on each swipe refresh. Both go through onLoad,
 * which starts the spinner, shows the loading overlay and asks ListenDataMan for the category's
 * menus. A non-empty result replaces the adapter's rows and hides the overlay; a failure or an
 * empty result leaves the overlay up with the empty text. Every callback stops the spinner.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.ebase.data.ListenMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The menus (albums) of one category, named by the "name" extra; a menu opens its file list.
 */
public class ListenCategoryActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
    private String category;
    ListenAdapter<ListenMenu> mAdapter;
    ListView mListView;
    SwipeRefreshLayout mSwipeLayout;
    TextView desc;
    View listViewBtn;
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_category_menu_list);

        // A missing extra leaves category null: the title keeps the layout's text and null is
        // passed to listMenu.
        category = getIntent().getStringExtra("name");
        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (category != null) {
            titleText.setText(category);
        }

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new ListenAdapter<ListenMenu>(this, new ArrayList<ListenMenu>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header rows so the position indexes the adapter; a header tap
                // gives a negative index, getItem returns null and the tap is ignored.
                ListenMenu menu = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                if (menu != null) {
                    ListenForwardHelper.toListenListFileActivity(ListenCategoryActivity.this, menu.getId(), menu.getMenuName(), menu);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isFirst makes the automatic load happen once, not every time the user comes back to this
        // screen.
        if (isFirst) {
            isFirst = false;
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        mSwipeLayout.setRefreshing(true);
        desc.setText("正在加载...");
        // The overlay stays over the list until a load returns menus.
        listViewBtn.setVisibility(View.VISIBLE);
        ListenDataMan.getListenDataMan().listMenu(category, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object key, String msg) {
                // Rows from an earlier load stay in the adapter, hidden under the overlay that
                // onLoad showed.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object key, Object data) {
                // Unchecked cast: any other type of data from listMenu would throw
                // ClassCastException here.
                List<ListenMenu> menus = (List<ListenMenu>) data;
                if (menus == null || menus.size() < 1) {
                    desc.setText("当前列表没有内容");
                } else {
                    mAdapter.addAll(menus);
                    listViewBtn.setVisibility(View.GONE);
                }
                mSwipeLayout.setRefreshing(false);
            }
        });
    }
}
