/*
 * Shows the listen category index as a list grouped under category header rows, filled first from
 * a cached JSON copy and then from the server. On resume, when the list is empty, loadCache reads
 * the saved JSON. If that still leaves nothing, onLoad requests listCategoryIndex, stores the
 * reply as JSON under the same preference key and hands it to refreshPullData. refreshPullData
 * runs fixListMenu, which rewrites the list into header rows and rows that carry a second item in
 * their right field, then appends them to the adapter. A swipe gesture calls onLoad again, and the
 * title-bar button and the visualizer view open other listen screens.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.view.BaseVisualizerView;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.ListenCategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    /**
     * Built over the items field; refreshPullData appends new rows through it with addAll.
     */
    private ListenCategoryAdapter<ListenCategoryItem> mAdapter;
    private String lastDigest = "";
    private long maxNewsId = 0l;
    private int fromIndex = 0;
    private int size = 10;
    private boolean pullLoadFlag = true;
    private boolean isFirst = true;
    private boolean parentCallBack = true;
    private boolean isLoad = false;
    /**
     * Created and enabled only inside setupVisualizerFxAndUi.
     */
    private Visualizer mVisualizer;
    /**
     * onResume and setUserVisibleHint both treat an empty list as the signal to load data.
     */
    private List<ListenCategoryItem> items = new ArrayList<ListenCategoryItem>();
    EListView mListView;
    SwipeRefreshLayout mSwipeLayout;
    BaseVisualizerView mBaseVisualizerView;
    private View titleBar;
    private View listViewBtn, indexRightBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.listen, container, false);

        listViewBtn = view.findViewById(R.id.listViewBtn);

        mListView = (EListView) view.findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mAdapter = new ListenCategoryAdapter<ListenCategoryItem>(getActivity(), items);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        // The list's own pull-to-refresh is off; refresh gestures come from mSwipeLayout, whose
        // onRefresh calls onLoad.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);

        titleBar = view.findViewById(R.id.titleBar);
        // After the two earlier true calls, this leaves pull-to-load-more off, which matches the
        // empty onLoadMore.
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);


        indexRightBtn = view.findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenQuery(getActivity());
            }
        });

        mBaseVisualizerView = (BaseVisualizerView) view.findViewById(R.id.visualizerView);
        mBaseVisualizerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the visualizer reopens the last played item through
                // ListenerBrowserActivity.openLast.
                ListenerBrowserActivity.openLast(getActivity());
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is tried first, and the server only when the cache gives nothing. The second
        // size check sees whatever loadCache added.
        if (items.size() < 1) {
            loadCache();
            if (items.size() < 1) {
                onLoad();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // setUserVisibleHint can be called before onCreateView; while mListView is null,
            // onLoad would hit a null mSwipeLayout, so loading waits until the views exist.
            if (mListView != null) {
                if (items.size() < 1) {
                    onLoad();
                }
            }
        }
    }


    public void loadCache() {
        try {
            Class clazz = ListenCategoryItem.class;

            String cstr = ListenDataMan.getListenDataMan().getPref("listen_index_category_menus", "[]");
            // The cached array is wrapped as an object whose only key is datas, so the reflected
            // map can be read back under that key; when nothing was saved, the default empty array
            // yields an empty list.
            String listStr = "{\"datas\":" + cstr + "}";
            JSONObject jsonObj = new JSONObject(listStr);

            Map map = ReflectionUtil.fillMapByReflect(clazz, jsonObj);
            List<ListenCategoryItem> list = (List<ListenCategoryItem>) map.get("datas");
            refreshPullData(list);
        } catch (JSONException e) {
            // A malformed cache is only logged; refreshPullData is skipped, items stay empty, and
            // onResume falls through to onLoad.
            Log.w("cache", e);
        }
    }


    @Override
    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        isLoad = true;

        // The spinner is cleared again in both callbacks, on failure as well as on success.
        mSwipeLayout.setRefreshing(true);
        ListenDataMan.getListenDataMan().listCategoryIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String msg) {
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object tag, Object item) {
                List<ListenCategoryItem> more = (List<ListenCategoryItem>) item;
                // An empty or null reply is only logged, yet it is still written to the cache
                // below; refreshPullData ignores null.
                if (more == null || more.size() == 0) {
                    Log.i("index", "no more content");
                }
                // Saved under the key loadCache reads, so the next start can show rows before the
                // network answers.
                String str = ETMan.getMananger().getGson().toJson(item);
                ListenDataMan.getListenDataMan().savePref("listen_index_category_menus", str);

                refreshPullData(more);
                mListView.stopRefresh();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Replaces the adapter's rows. A null list is ignored.
     */
    public void refreshPullData(List<ListenCategoryItem> items) {
        if (items != null) {
            if (items.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }

            mSwipeLayout.setRefreshing(false);
            // fixListMenu rewrites the caller's list in place before the adapter sees it.
            fixListMenu(items);

            mAdapter.addAll(items);
            mListView.stopRefresh();
        }
    }


    /**
     * Example: [A1(a), A2(a), B1(b)] becomes [Ha, A1, A2, Hb, B1] after the header pass, then [Ha,
     * A1 with right A2, Hb, B1] after pairing. B1 has no partner, so its right field stays unset.
     * An empty list returns unchanged.
     */
    public void fixListMenu(List<ListenCategoryItem> items) {
        ListenCategoryItem firstMenu = null;
        String lastCategory = null;
        if (items.size() < 1) {
            return;
        }

        lastCategory = items.get(0).getCategory();

        firstMenu = new ListenCategoryItem();
        firstMenu.setTitle(lastCategory);
        items.add(0, firstMenu);

        // Starts at 2 because index 1 holds the first real item, whose category already equals
        // lastCategory. After an insert at i, the next pass checks i+1, the item that was just
        // shifted, so inserted headers are never compared.
        for (int i = 2; i < items.size(); i++) {
            String category = items.get(i).getCategory();
            if (! category.equalsIgnoreCase(lastCategory)) {
                lastCategory = category;
                ListenCategoryItem newMenu = new ListenCategoryItem();
                newMenu.setTitle(lastCategory);
                items.add(i, newMenu);
            }
        }

        List<ListenCategoryItem> newItems = new ArrayList<ListenCategoryItem>();
        boolean isMenu = true;
        ListenCategoryItem menuItem = null;
        for (ListenCategoryItem temp : items) {
            // Rows with a null category are copied as they are and restart the pairing, so each
            // group begins with a fresh left row.
            if (temp.getCategory() == null) {
                newItems.add(temp);
                isMenu = true;
            } else if (isMenu) {
                newItems.add(temp);
                menuItem = temp;
                isMenu = false;
            } else {
                // The second item of a pair is not added as a row; it hangs on the previous row's
                // right field.
                menuItem.right = temp;
                isMenu = true;
            }
        }

        // The result is copied back into the same list so that refreshPullData, which holds this
        // reference, adds the rebuilt rows.
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public void onLoadMore() {

    }


    @SuppressLint("NewApi")
    private void setupVisualizerFxAndUi() {

        // Create the Visualizer object and attach it to our media player.
        int sessionId = ListenMgr.mp.getAudioSessionId();
        mVisualizer = new Visualizer(sessionId);

        // Index 1 of getCaptureSizeRange is the largest allowed capture size.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        // The view receives the visualizer before capture is enabled.
        mBaseVisualizerView.setVisualizer(mVisualizer);

        mVisualizer.setEnabled(true);

    }


}
