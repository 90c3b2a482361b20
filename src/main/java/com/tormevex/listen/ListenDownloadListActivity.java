/*
 * Lists downloaded listen articles, with a header row that shows how many there are and how much
 * disk they use, plus a button that deletes every download. Data is loaded from ListenDataMan on
 * the first resume and reloaded through refreshDatas after any delete. A Timer fires every second
 * on its own thread and posts refreshDownload to the main thread through handler, so the adapter
 * can update progress. A long press asks for confirmation and then removes one record and its mp3
 * file. onDestroy cancels the timer.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ListenDownloadListActivity extends ETActivity implements EListView.IXListViewListener {

    private View listViewBtn;
    private TextView desc;

    /**
     * Added as the ListView's first row, so list positions run one ahead of adapter indexes.
     */
    private View headerView;
    private ListView mListView;
    ListenFileDownloadListAdapter mAdapter;
    List<ListenActicle> items = new ArrayList<ListenActicle>();
    Timer timer;
    /**
     * Created along with the activity on the main thread, so runnables posted from the timer
     * thread run there.
     */
    Handler handler = new Handler();

    private TextView infoText, clearBtn;

    private View getHeaderView(ViewGroup parent) {
        View v = LayoutInflater.from(this).inflate(R.layout.listen_downloadlist_head, parent, false);
        infoText = (TextView) v.findViewById(R.id.infoText);
        clearBtn = (TextView) v.findViewById(R.id.clearBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Files are removed first, then the stored records; refreshDatas then reloads both
                // the list and the header text.
                FileDownload.removeLisstenFiles();
                ListenDataMan.getListenDataMan().removeAllDownloadListen();
                refreshDatas();
            }
        });

        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_downloadlist);

        listViewBtn = findViewById(R.id.noListViewBtn);

        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);

        mAdapter = new ListenFileDownloadListAdapter(this, items);

        headerView = getHeaderView(mListView);
        // Added before setAdapter, since older Android versions reject addHeaderView after an
        // adapter is set.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);


        timer = new Timer();
        // The first run is immediate and later runs follow every 1000 ms; TimerTask runs off the
        // main thread, so view work is posted to handler.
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
                // Subtracts one to skip the header row.
                final ListenActicle act = mAdapter.getItem(position - 1);
                if (act != null) {
                    ListenerBrowserActivity.open(act, ListenDownloadListActivity.this);
                }
            }
        });


        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return false;
                }
                // Reads the items field directly, with the same one-row offset for the header.
                final ListenActicle act = items.get(position - 1);
                if (act == null) {
                    return false;
                }
                SwDialog dialog = new SwDialog(ListenDownloadListActivity.this, "删除", "你确定要删除此下载吗?");
                dialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        ListenDataMan.getListenDataMan().removeDownloadListen(act);
                        // The record is removed before its mp3 file at getMp3path.
                        FileDownload.removeLisstenFile(act.getMp3path());
                        // Reloads the list and the header's info text after the delete.
                        refreshDatas();
                    }
                });

                dialog.show();
                // Returning true consumes the long press, so no item click follows.
                return true;
            }
        });
    }

    public void refreshDownload() {
        mAdapter.refreshProgress();
    }

    private boolean isFirstFlag = true;

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on the first resume; later resumes keep the current list, and progress keeps
        // updating through the timer.
        if (isFirstFlag) {
            isFirstFlag = false;
            refreshDatas();
        }
    }

    public void refreshDatas() {
        onLoad();
        refreshInfoText();
    }

    /**
     * For example, a size of 3 and a disk string of 12M give 3篇(共12M).
     */
    private void refreshInfoText() {

        int size = ListenDataMan.getListenDataMan().getDownloadListenSize();

        // This default stays if reading the disk size throws.
        String diskSize = "0M";
        try {
            diskSize = ListenDataMan.getListenDataMan().getDownloadListenDiskSizeStr();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = "" + size + "篇(共" + diskSize + ")";
        infoText.setText(str);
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
     * Empties items before reading the stored downloads; a non-null result is appended through
     * refreshPullData.
     */
    final void onLoad() {
        desc.setText("正在加载...");
        items.clear();

        List<ListenActicle> temp = ListenDataMan.getListenDataMan().listDownloadListen();

        if (temp != null) {
            refreshPullData(temp);
            listViewBtn.setVisibility(View.GONE);
            return;
        }

        // With nothing stored, the adapter is told about the cleared list and the empty-list
        // message replaces the loading text.
        mAdapter.notifyDataSetChanged();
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
     * A null list is ignored; listViewBtn is shown only for a non-empty one, and rows are
     * appended.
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
            // Stops the one-second ticks so refreshDownload is no longer scheduled after the
            // activity is destroyed.
            timer.cancel();
        }
    }

    @Override
    public void onLoadMore() {

    }
}
