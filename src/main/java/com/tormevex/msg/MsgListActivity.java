/*
 * Shows the current user's locally stored messages and refreshes them from the server. Each
 * onResume reloads rows from MsgSQLDataMan, then asks MsgDataMan for new messages over the listed
 * sources and reloads again only if at least one was newly stored. The items list is shared with
 * MsgListAdapter, so clearData and refreshPullData change it in place and notify the adapter. A
 * long press asks for confirmation and deletes the message by its update time.
 */
package com.tormevex.msg;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.SwipeListView;
import com.tormevex.user.R;

import java.util.ArrayList;
import java.util.List;

public class MsgListActivity extends ETActivity implements EListView.IXListViewListener {

    private boolean isFirst = true;
    private SwipeListView mListView;
    /**
     * The same instance is handed to the adapter, so it must be changed in place rather than
     * replaced.
     */
    List<Msg> items = new ArrayList<Msg>();
    private MsgListAdapter mAdapter;
    Handler handler = new Handler();
    private View listViewBtn;
    private TextView desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (SwipeListView) findViewById(R.id.xListView);
        mAdapter = new MsgListAdapter(this, items);
        mListView.setAdapter(mAdapter);


        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter forwards each row's long press here with its own position, so the
                // index matches items.
                final Msg listMsg = items.get(position);
                if (listMsg != null) {
                    final SwDialog dialog = new SwDialog(MsgListActivity.this, "删除操作", "你确定要删除此消息吗?");
                    dialog.setOkListener(new SwDialog.DialogListener() {
                        @Override
                        public void handle() {
                            // Deletes by update time, then rereads the table so the row
                            // disappears.
                            MsgSQLDataMan.getDbDataManager().deleteMsgByUpdateTime(listMsg.getUpdateTime());
                            onLoad();
                        }
                    });
                    dialog.show();
                }
                // Returning true consumes the long press so the row click does not fire as well.
                return true;
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        if (isFirst == true) {
            isFirst = false;
        }
        // Local rows are shown first without waiting for the network.
        onLoad();

        // Fetch new messages from the server
        refreshNewMsgs();

    }


    private void refreshNewMsgs() {
        // All sources go to the server as one comma-separated parameter.
        MsgDataMan.getDataMan().receiveMsgsFromUI("audio,radio,baike,book,read,person,followread,friend", new HttpModuleHandleListener() {
            @Override
            public void onFail(Object handle, String data) {

            }

            @Override
            public void onComplete(Object handle, Object data) {
                // data is the Integer count of newly saved messages from receiveMsgsFromUI.
                int refreshNum = (Integer) data;
                if (refreshNum > 0) {
                    onLoad();
                }
            }

        });
    }


    @Override
    public void loginBack(View view) {
        finish();
    }


    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    final void onLoad() {
        clearData();
        desc.setText("正在加载...");
        // Reads up to 400 rows, newest inserted first.
        List<Msg> msgs = MsgSQLDataMan.getDbDataManager().listMsg(0, 400);
        if (msgs != null && msgs.size() > 0) {
            refreshPullData(msgs);
            // refreshPullData makes this view visible for a non-empty list, so this hide must come
            // after it to leave it hidden.
            listViewBtn.setVisibility(View.GONE);
        } else {
            // On the empty path listViewBtn keeps whatever visibility it had.
            desc.setText("当前列表没有内容");
        }
    }

    public void clearData() {
        items.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<Msg> msgs) {
        if (msgs != null) {
            if (msgs.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            items.addAll(msgs);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
