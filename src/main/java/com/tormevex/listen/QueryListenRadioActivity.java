/*
 * Runs a keyword search over radio articles and lists the results. Tapping the right-hand title
 * button or pressing Enter in the query field calls onLoad. onLoad reads the field, asks
 * ListenDataMan for matching articles and, on completion, passes them to refreshPullData, which
 * replaces the adapter's contents. The desc text and the noListViewBtn view act together as the
 * status area: they start with the empty-list message, switch to a loading message during a
 * search, and stay visible unless a search returns at least one article. Tapping a row opens that
 * article in ListenerBrowserActivity.
 */
package com.tormevex.listen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;

public class QueryListenRadioActivity extends ETActivity {
    TextView desc;
    View listViewBtn;
    QueryListenRadioAdapter mAdapter;
    private ListView mListView;
    private EditText queryText;
    private InputMethodManager imm;

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_query_listen);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        queryText = (EditText) findViewById(R.id.queryText);

        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new QueryListenRadioAdapter(this, new ArrayList<ListenActicle>());

        mListView.setAdapter(mAdapter);

        findViewById(R.id.indexRightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoad();
            }
        });

        //设置搜索按回车键事件
        queryText.setOnKeyListener(new View.OnKeyListener() {

            // The key action is not checked, so Enter calls onLoad for both its down and up
            // events. Returning false lets the field still handle the key itself.
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                //如果是回车键
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    onLoad();
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header rows so the list position matches the adapter index; with no
                // headers, row 3 maps to item 3. getItem returns null outside the adapter's range,
                // and the check below skips that case.
                ListenActicle item = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                if (item != null) {
                    ListenerBrowserActivity.open(item, QueryListenRadioActivity.this);
                }
            }
        });

        desc.setText("当前列表没有内容");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    /**
     * Re-runs the search with whatever text is in the field now.
     */
    public void onRefresh() {
        onLoad();
    }

    /**
     * An empty query only shows a toast; the loading state is shown after the keyword check.
     */
    final void onLoad() {
        // The keyboard is hidden before the empty check, so even an empty query closes it.
        imm.hideSoftInputFromWindow(queryText.getWindowToken(), 0);

        String keyword = queryText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show("请输入搜索关键字");
            return;
        }
        desc.setText("正在加载...");
        listViewBtn.setVisibility(View.VISIBLE);

        ListenDataMan.getListenDataMan().listRadioActicleByKeyword(keyword, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object request, String msg) {
                desc.setText("当前列表没有内容");
                listViewBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Object request, Object obj) {
                // The callback object is cast without a check. refreshPullData runs before the
                // emptiness test and ignores null, so a null result leaves the previous rows on
                // screen.
                List<ListenActicle> acts = (List<ListenActicle>) obj;
                refreshPullData(acts);
                if (acts == null || acts.size() < 1) {
                    desc.setText("当前列表没有内容");
                    listViewBtn.setVisibility(View.VISIBLE);
                    ToastUtils.show("搜索无内容");
                    return;
                }
                // Hidden only here, once at least one article came back, which overrides the
                // VISIBLE state set just before in refreshPullData.
                listViewBtn.setVisibility(View.GONE);
            }
        });
    }


    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Null leaves the list untouched, but an empty list still reaches addAll and clears the rows
     * shown before.
     */
    public void refreshPullData(List<ListenActicle> books) {
        if (books != null) {
            if (books.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            mAdapter.addAll(books);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
