/*
 * Lists an article's follow-read sentences. The cached copy from FollowReadDataMan is shown at
 * once, then replaced by the list the request returns. The article comes from the launching
 * player, or else from ListenMgr.listenActicle. followReads and the adapter's strings stay
 * parallel, so a row's position is also its index in followReads.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.readfollow.FollowReadDataMan;
import com.tormevex.readfollow.FollowReadMoreDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow-read sentences of the article open in the player; tapping one opens it for reading
 * along.
 */
public class ListenerSectionActivity extends ETActivity {

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, ListenerSectionActivity.class);
        // Only a ListenerBrowserActivity passes its article; any other caller depends on the
        // fallback in onCreate.
        if (activity instanceof ListenerBrowserActivity) {
            intent.putExtra("la", ((ListenerBrowserActivity) activity).news);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * Kept in the same order as the adapter rows; show() refills both together.
     */
    private List<FollowRead> followReads = new ArrayList<FollowRead>();
    private ArrayAdapter<String> adapter;
    private TextView desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_acticle_detail);
        com.tormevex.ebase.data.ListenActicle news = (com.tormevex.ebase.data.ListenActicle) getIntent().getSerializableExtra("la");
        // Falls back to the article ListenMgr holds when the intent carried none.
        if (news == null) news = ListenMgr.listenActicle;
        ((TextView) findViewById(R.id.titleText)).setText("跟读");
        desc = (TextView) findViewById(R.id.desc);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FollowReadMoreDetailActivity.open(followReads.get(position), ListenerSectionActivity.this);
            }
        });
        // With no article at all, the list stays empty and only the no-content text is shown.
        if (news == null) {
            desc.setText("没有跟读内容");
            return;
        }
        final String id = String.valueOf(news.getId());
        // The cached sentences come first, and show() ignores a null cache. The count text is then
        // overwritten by the loading text, even when cached rows are shown, until the request
        // answers.
        show(FollowReadDataMan.getDataMan().loadFollowReads(id, "listen"));
        desc.setText("正在加载...");
        FollowReadDataMan.getDataMan().listFollowReads(id, "listen", new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object value) {
                show((List<FollowRead>) value);
            }

            @Override
            public void onFail(Object key, String msg) {
                // A failed request keeps any cached rows and clears the loading text; with no rows
                // it shows the no-content text.
                desc.setText(followReads.isEmpty() ? "没有跟读内容" : "");
            }
        });
    }

    private void show(List<FollowRead> list) {
        // Null keeps the current rows. An empty list clears them and shows the no-content text.
        if (list == null) return;
        followReads.clear();
        followReads.addAll(list);
        adapter.clear();
        for (FollowRead fr : followReads) adapter.add(fr.getContent());
        // For example, 12 sentences give the count text with 12.
        desc.setText(followReads.isEmpty() ? "没有跟读内容" : "共" + followReads.size() + "句");
    }
}
