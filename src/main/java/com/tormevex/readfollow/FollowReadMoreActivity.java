/*
 * Lists the follow-read items of one source label, which arrives as an Intent extra. onCreate
 * wires the list, its tap handler and pull-to-refresh, then loads at once by calling onRefresh.
 * Each refresh asks FollowReadDataMan by label and, on a reply, replaces the adapter's content.
 * That content is the same list the tap handler reads, so a tap opens the item the row shows. The
 * desc line doubles as a status line for loading, failure or an empty result, and the label is
 * also the statistics value reported with this screen's type.
 */
package com.tormevex.readfollow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.EToolHttpErrorListener;
import com.tormevex.base.http.OnHttpCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow-read items of one source (named by its label, as the detail screen shows it); a tap
 * opens an item's detail.
 */
public class FollowReadMoreActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static void open(Context context, String label) {
        Intent intent = new Intent(context, FollowReadMoreActivity.class);
        intent.putExtra("label", label);
        // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private String label;
    private final List<FollowRead> items = new ArrayList<FollowRead>();
    private FollowReadIndexAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followread_more);
        label = getIntent().getStringExtra("label");
        ((TextView) findViewById(R.id.titleText)).setText(label + "跟读");
        desc = (TextView) findViewById(R.id.desc);

        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new FollowReadIndexAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions inside items open a detail screen; any other position reported by
                // the list is ignored.
                if (position >= 0 && position < items.size()) {
                    FollowReadMoreDetailActivity.open(items.get(position), FollowReadMoreActivity.this);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        desc.setText("正在加载...");
        desc.setVisibility(View.VISIBLE);
        FollowReadDataMan.getDataMan().listFollowReadsByLabel(label, new OnHttpCallBack<List<FollowRead>>(true, new EToolHttpErrorListener(this)) {
            @Override
            public void onResponse(List<FollowRead> result) {
                mSwipeLayout.setRefreshing(false);
                // A null result means the request failed. The rows already shown stay, and the
                // status asks the user to pull down to retry.
                if (result == null) {
                    desc.setText("加载失败，下拉重试");
                    return;
                }
                adapter.clear();
                adapter.addAll(result);
                // The empty notice is set every time but shown only when the list came back empty;
                // otherwise desc is hidden.
                desc.setText("暂无跟读");
                desc.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    @Override
    public String getStatType() {
        return "follow_read_source";
    }

    @Override
    public String getStatValue() {
        return label;
    }
}
