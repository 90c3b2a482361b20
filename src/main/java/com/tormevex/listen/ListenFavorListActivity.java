/*
 * Lists the listen articles saved as favorites and opens one in ListenerBrowserActivity when
 * tapped. onLoad reads the favorites from ListenDataMan on the first resume and after each delete,
 * and passes them to refreshPullData, which appends them to the adapter. A long press asks for
 * confirmation before removing a favorite. As in the download list, a one-second Timer posts
 * refreshDownload to the main thread so the adapter can update progress, and onDestroy cancels it.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenFavorListActivity extends ETActivity implements EListView.IXListViewListener {

    private View headerBar;

    private View listViewBtn;
    private TextView desc;

    private ListView mListView;
    ListenFavorListAdapter mAdapter;
    /**
     * Passed to the adapter's constructor; the long-press handler reads rows from it directly.
     */
    List<ListenActicle> items = new ArrayList<ListenActicle>();
    Timer timer;
    /**
     * Created on the main thread with the activity, so runnables posted from the timer thread run
     * there.
     */
    Handler handler = new Handler();

    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_favor_list);

        listViewBtn = findViewById(R.id.noListViewBtn);

        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);

        mAdapter = new ListenFavorListAdapter(this, items);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // There is no header row here, so the ListView position is used directly as the
                // index.
                final ListenActicle acticle = items.get(position);
                if (acticle == null) {
                    return false;
                }

                SwDialog dialog = new SwDialog(ListenFavorListActivity.this, "删除", "你确定要删除此收藏吗?");
                dialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        // Removes the favorite through ListenDataMan, then reloads it via onLoad.
                        ListenDataMan.getListenDataMan().removeFavor(acticle);
                        onLoad();
                    }
                });
                dialog.show();

                // Returning true consumes the long press, so no item click follows.
                return true;
            }
        });

        headerBar = findViewById(R.id.titleBar);

        timer = new Timer();
        // The first run is immediate and later runs follow every 1000 ms, on the timer's thread;
        // the Handler moves the work to the main thread.
        timer.schedule(new TimerTask() {
                           public void run() {
                               handler.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       refreshDownload();
                                   }
                               });
                           }
                       },
                0, 1000);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position equals the list position because no header is added.
                final ListenActicle act = mAdapter.getItem(position);
                if (act != null) {
                    ListenerBrowserActivity.open(act, ListenFavorListActivity.this);
                }
            }
        });

    }

    public void refreshDownload() {
        // Called once per timer tick on the main thread.
        mAdapter.refreshProgress();
    }

    private boolean isFirstFlag = true;

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on the first resume; later resumes keep the list already shown.
        if (isFirstFlag) {
            isFirstFlag = false;
            onLoad();
        }
    }


    @Override
    public void loginBack(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * Shows the loading text, then appends the stored favorites through refreshPullData when they
     * are not null.
     */
    final void onLoad() {
        desc.setText("正在加载...");
        List<ListenActicle> temp = ListenDataMan.getListenDataMan().listFavors();

        if (temp != null) {
            refreshPullData(temp);
            listViewBtn.setVisibility(View.GONE);
            return;
        }

        // Reached only when listFavors returns null.
        desc.setText("当前列表没有内容");

    }

    /**
     * Empties the adapter and redraws it.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null list is ignored; listViewBtn is shown only when there is at least one favorite.
     */
    public void refreshPullData(List<ListenActicle> items) {
        if (items != null) {
            if (items.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            mAdapter.addAll(items);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            // Stops the one-second ticks once the activity is destroyed.
            timer.cancel();
        }
    }

    @Override
    public void onLoadMore() {

    }
}
