/*
 * Drives a search screen for listen articles. A query that is typed, picked from the hot-word grid
 * or picked from the history grid goes through loadData. loadData restarts paging, records the
 * keyword in history and fetches page 0 through ListenDataMan, and later pages arrive through
 * onLoadMore and loadQueryMore. Results land in QueryListenAdapter, which a TataAdAdapter wraps so
 * native ads appear at fixed positions taken from AdMgr. The two fetch paths share page, query,
 * isLoading and searchSerial, so a new search restarts paging and stale load-more replies are
 * dropped, while a text watcher swaps between the results list and the hot-word/history panel.
 */
package com.tormevex.listen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueryListenActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    View hotwordPanel;
    GridView hotwordsGridView;
    View closeBtn;
    private GridView historyGridView;
    private View clearBtn;
    private View historyLabel;
    QueryListenAdapter mAdapter;
    TataAdAdapter mAdAdapter;
    EListView mListView;
    EditText queryEditText;
    private InputMethodManager imm;
    /**
     * Refilled in place by loadHistorywords from HistoryDataMan, after which historyAdapter is
     * notified.
     */
    private List<String> historys = new ArrayList<String>();
    HistoryWordAdapter<String> historyAdapter;

    /**
     * Built once in onCreate from AdMgr's index list and handed to the ad adapter, so the ad slots
     * stay fixed for the life of the screen.
     */
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    /**
     * Next page to request: loadData sets it to 0 and each non-empty reply adds one, so after two
     * successful pages the next load-more asks for page 2.
     */
    int page = 0;
    /**
     * Set only by loadQueryMore to block a second load-more while one is pending; the callbacks of
     * both fetch paths clear it.
     */
    boolean isLoading = false;
    String query;
    /**
     * Incremented by every loadData; loadQueryMore captures it so a reply belonging to an earlier
     * search can be recognised and ignored.
     */
    private int searchSerial = 0;

    /**
     * Filled by loadBookHotwords and read by index in the hot-word grid's click handler, which
     * relies on the grid's adapter being built over this same list.
     */
    List<KeywordItem> hotwords = new ArrayList<KeywordItem>();
    BookHotwordAdapter<KeywordItem> hotwordAdapter;

    /**
     * Lets onResume fetch hot words only on the first resume, while history is reloaded on every
     * resume.
     */
    private boolean isFirst = true;

    ProgressDialog progressDialog = null;
    /**
     * Created with the activity, so posted runnables run on the main thread's looper;
     * dismissLoadingView relies on this.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_query_listen);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);


        mListView = (EListView) findViewById(R.id.xListView);
        queryEditText = (EditText) findViewById(R.id.queryText);


        // Starts empty; the list view is given the ad adapter wrapping it, so visible positions
        // include ad rows as well as articles.
        mAdapter = new QueryListenAdapter(this, new ArrayList<ListenActicle>());
        ttNativeAdPositioning = getClientPosition();
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.listen_query_listen_row_ad)
                .mainImageId(R.id.mainimage)
                .titleId(R.id.title)
                .textId(R.id.subtitle)
                .build();

        QueryAdRender adRenderer = new QueryAdRender(viewBinder);
        mAdAdapter.registerAdRenderer(adRenderer);

        // Both callbacks report the creative id, turned into a string with + "", under
        // product-prefixed impress and click event names to MonitorDataMan and to StatGraph.
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {

            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                String eventId = nativeResponse.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(eventId, UserConfig.product + "-query-impress");
                StatGraph.doPageStat(QueryListenActivity.this, UserConfig.product + "-query-impress", eventId, new HashMap<String, String>());
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String eventId = nativeResponse.getCreativeId() + "";
                MonitorDataMan.getDataMan().transfer(eventId, UserConfig.product + "-query-click");
                StatGraph.doPageStat(QueryListenActivity.this, UserConfig.product + "-query-click", eventId, new HashMap<String, String>());
            }
        });


        mListView.setAdapter(mAdAdapter);
        // Pull-to-load stays off until loadData enables it for a search; pull-to-refresh stays off
        // and onRefresh does nothing.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one and then mapped through the ad adapter
                // to an index into mAdapter's list; for example, click position 1 becomes 0 before
                // mapping.
                ListenActicle item = mAdapter.getItem(mAdAdapter.getOriginalPosition(position - 1));

                if (item != null) {
                    ListenerBrowserActivity.open(item, QueryListenActivity.this);
                }
            }
        });
        hotwordsGridView = (GridView) findViewById(R.id.topicList);
        hotwordsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text fires the text watcher, which hides the results list; loadData
                // then runs the search, and its reply shows the list again.
                KeywordItem item = hotwords.get(position);
                if (item != null) {
                    queryEditText.setText(item.getCategory());
                    queryEditText.setSelection(item.getCategory().length());
                    hotwordPanel.setVisibility(View.GONE);
                    hotwordsGridView.setVisibility(View.GONE);
                    loadData();
                }
            }
        });

        hotwordAdapter = new BookHotwordAdapter<KeywordItem>(this, hotwords);
        hotwordsGridView.setAdapter(hotwordAdapter);
        hotwordsGridView.setVerticalScrollBarEnabled(false);

        findViewById(R.id.queryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }

        });

        queryEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false below lets the EditText still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    loadData();
                }
                return false;
            }
        });

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), 0); //强制隐藏键盘

        historyGridView = (GridView) findViewById(R.id.historyList);
        historyAdapter = new HistoryWordAdapter<String>(this, historys);
        historyGridView.setAdapter(historyAdapter);


        historyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = historyAdapter.getItem(position);
                if (item != null) {
                    queryEditText.setText(item);
                    queryEditText.setSelection(item.length());
                    hotwordsGridView.setVisibility(View.GONE);
                    hotwordPanel.setVisibility(View.GONE);
                    loadData();
                }
            }
        });

        hotwordPanel = findViewById(R.id.hotwordpanel);
        // Every edit hides the results list, and only a completed search shows it again; an empty
        // box brings back the history and hot-word panel, and a non-empty one shows the clear
        // button instead.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mListView.setVisibility(View.GONE);
                if (s.length() != 0) {
                    hotwordPanel.setVisibility(View.GONE);
                    closeBtn.setVisibility(View.VISIBLE);
                    hotwordsGridView.setVisibility(View.GONE);
                } else {
                    closeBtn.setVisibility(View.GONE);
                    loadHistorywords();
                    hotwordPanel.setVisibility(View.VISIBLE);
                    hotwordsGridView.setVisibility(View.VISIBLE);
                }
            }
        };


        queryEditText.addTextChangedListener(textWatcher);

        clearBtn = findViewById(R.id.clearBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading after the clear leaves history empty, so the history label and this
                // button are hidden.
                HistoryDataMan.getHistoryDataMan().clearHistoryBookQueryKeyword();
                loadHistorywords();
            }
        });

        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text goes through the watcher's empty branch, which restores the
                // hot-word and history panel.
                queryEditText.setText("");
            }
        });
        historyLabel = findViewById(R.id.historyLabel);

    }

    /**
     * Each index from AdMgr becomes a fixed ad position; an empty list yields a positioning with
     * no ad slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        List<Integer> posList = AdMgr.getAdMgr().getRadioIndexPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if (posList.size() > 0) {
            for (Integer pos : posList) {
                builder.addFixedPosition(pos);
            }
        }

        return builder.build();
    }

    private void loadAds() {
        List<Integer> posList = AdMgr.getAdMgr().getRadioIndexPos();

        // Ads are requested only when AdMgr supplies positions, the same list getClientPosition
        // used to place them.
        if (posList.size() > 0) {
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
        }

    }

    private void loadBookHotwords() {
        ListenDataMan.getListenDataMan().listHotwords(new HttpModuleHandleListener() {

            @Override
            public void onFail(Object data, String errMsg) {
            }

            @Override
            public void onComplete(Object data, Object result) {
                // On success the raw result is saved as JSON under the preference key
                // book_hotwords before the grid is refilled; a failure leaves the grid unchanged.
                List<KeywordItem> list = (List<KeywordItem>) result;

                String json = ETMan.getMananger().getGson().toJson(result);
                SuperDataMan.savePref("book_hotwords", json);

                hotwords.clear();
                hotwords.addAll(list);
                hotwordAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        loadQueryMore();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the activity and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        loadHistorywords();
        if (isFirst) {
            isFirst = false;
            loadBookHotwords();
        }
    }

    /**
     * Hides the history label and clear button when the stored history is empty and shows them
     * otherwise.
     */
    public void loadHistorywords() {
        historys.clear();
        historys.addAll(HistoryDataMan.getHistoryDataMan().getHistoryBookQueryKeywords());

        if (historys.size() < 1) {
            clearBtn.setVisibility(View.GONE);
            historyLabel.setVisibility(View.GONE);
        } else {
            clearBtn.setVisibility(View.VISIBLE);
            historyLabel.setVisibility(View.VISIBLE);
        }
        historyAdapter.notifyDataSetChanged();
    }

    public void loadQueryMore() {

        // A null, empty or whitespace-only query has nothing to page through, so the footer is
        // stopped and no request is sent.
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            mListView.stopLoadMore();
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Captures the current search number; if loadData runs before the reply arrives,
        // searchSerial moves on, for example from 3 to 4, and this reply is discarded.
        final int requestSerial = searchSerial;
        ListenDataMan.getListenDataMan().listActicleByKeyword(query, page, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object data, Object result) {
                if (requestSerial != searchSerial) {
                    return;
                }

                List<ListenActicle> list = (List<ListenActicle>) result;

                // An empty page turns off pull-to-load and leaves page unchanged, so no further
                // pages are requested for this query.
                if (list == null || list.size() == 0) {
                    ToastUtils.show("搜索无结果");
                    mListView.setPullLoadEnable(false);
                } else {
                    mAdapter.updateTailNews(list);
                    page++;

                }
                isLoading = false;
                mListView.stopLoadMore();
            }

            @Override
            public void onFail(Object data, String errMsg) {
                if (requestSerial != searchSerial) {
                    return;
                }
                // Only a reply for the current search stops the footer and clears isLoading.
                ToastUtils.show("搜索无结果");
                mListView.stopLoadMore();
                isLoading = false;
            }
        });
    }

    public void loadData() {
        // Whitespace-only input is rejected with a toast before any state changes.
        query = queryEditText.getText().toString();

        if (TextUtils.isEmpty(query) || query.trim().length() < 1) {
            ToastUtils.show("请输入搜索关键值");
            return;

        }
        showLoadingViewOnMainThread("正在加载，请稍等");
        mListView.setPullLoadEnable(true);
        imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), 0); //强制隐藏键盘
        // Paging restarts and the search number moves on before the list is cleared, so any
        // in-flight load-more reply is ignored instead of appending to the new results.
        page = 0;
        searchSerial++;
        hotwordPanel.setVisibility(View.GONE);
        mAdapter.clearAll();
        HistoryDataMan.getHistoryDataMan().addHistoryBookQueryKeyword(query);
        ListenDataMan.getListenDataMan().listActicleByKeyword(query, page, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object data, Object result) {

                List<ListenActicle> list = (List<ListenActicle>) result;
                // Clears again so the first page replaces whatever the list holds when this reply
                // arrives.
                mAdapter.clearAll();
                if (list == null || list.size() == 0) {
                    ToastUtils.show("搜索无结果");
                    mListView.setPullLoadEnable(false);
                } else {
                    mAdapter.updateTailNews(list);
                    page++;

                }
                hotwordPanel.setVisibility(View.GONE);
                hotwordsGridView.setVisibility(View.GONE);

                mListView.setVisibility(View.VISIBLE);
                isLoading = false;
                mListView.stopLoadMore();
                // Scrolls back to the first row of the new result set.
                mListView.setSelection(0);
                dismissLoadingView();
            }

            @Override
            public void onFail(Object data, String errMsg) {
                ToastUtils.show("搜索无结果");
                mListView.stopLoadMore();
                isLoading = false;
                dismissLoadingView();
            }
        });

        // Runs right after the search request is issued, so ads are reloaded once per new search
        // and not on load-more.
        loadAds();
    }

    /**
     * Does nothing if the dialog is already showing, so repeated searches do not stack dialogs.
     */
    private void showLoadingViewOnMainThread(String prompt) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(prompt);
            progressDialog.show();
        }
    }

    /**
     * Dismissal is posted through handler, so it runs on the main thread whichever thread the
     * callback runs on.
     */
    final void dismissLoadingView() {
        handler.post(new Runnable() {

            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Empties the result list and refreshes the rows.
     */
    public void clearData() {
        mAdapter.clearAll();
        mAdapter.notifyDataSetChanged();
    }
}
