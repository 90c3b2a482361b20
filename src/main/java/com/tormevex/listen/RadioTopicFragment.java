/*
 * Shows radio topics in a GridView with pull-to-refresh. On the first resume, and on every
 * refresh, loadCache fills the grid from the "radio_topics" preference. onLoad then fetches fresh
 * topics through ListenDataMan, saves them under that key and shows them. Both paths replace the
 * contents of the items list that the adapter was given, then notify the adapter.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioTopicFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private boolean isFirst = true;
    SwipeRefreshLayout mSwipeLayout;
    TopicAdapter<Topic> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.listen_radio_topic_index, container, false);

        GridView gridView = (GridView) view.findViewById(R.id.topicList);
        // The adapter is built on the items field, which refreshPullData later clears and refills
        // in place. There is no header here, so grid positions map directly to items.
        mAdapter = new TopicAdapter<Topic>(getActivity(), items);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Topic item = (Topic) mAdapter.getItem(position);
                if (item != null) {
                }

            }
        });

        setOverScrollMode(gridView);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode(GridView listView) {

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume of this fragment instance loads data, first from the cache and
        // then from the network. Later resumes show whatever is already in items.
        if (isFirst) {
            isFirst = false;

            loadCache();

            onLoad();
        }
    }

    /**
     * The stored JSON array is wrapped as {"datas": ...} so ReflectionUtil can map it to Topic
     * objects under "datas". The default "[]" gives an empty list. Malformed saved text throws
     * JSONException, which is logged, and the grid is left untouched.
     */
    public void loadCache() {
        try {
            Class<?> clazz = Topic.class;
            String content = "{\"datas\":" + SuperDataMan.getPref("radio_topics", "[]") + "}";
            JSONObject jsonObject = new JSONObject(content);
            Map<String, Object> contents = (Map<String, Object>) ReflectionUtil.fillMapByReflect(clazz, jsonObject);
            List<Topic> list = (List<Topic>) contents.get("datas");
            refreshPullData(list);
        } catch (JSONException e) {
            Log.w("cache", e);
        }
    }

    /**
     * A null list is ignored, while an empty one clears the grid, because the old items are
     * removed before the new ones are added.
     */
    public void refreshPullData(List<Topic> items2) {
        if (items2 != null) {
            items.clear();
            items.addAll(items2);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Do work to refresh the list here.
        loadCache();
        onLoad();
    }

    private ArrayList<Topic> items = new ArrayList<Topic>();

    private void onLoad() {

        // Both callbacks end the refresh spinner. Only onComplete changes the data, and it caches
        // the raw result as JSON before showing it.
        ListenDataMan.getListenDataMan().listTopics(new HttpModuleHandleListener() {

            @Override
            public void onFail(Object data, String msg) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object data, Object retData) {
                List<Topic> articles = (List<Topic>) retData;
                if (articles == null || articles.size() == 0) {
                    Log.i("index", "no more content");
                }

                // This key is shared with RadioNewTopicFragment, so either screen's latest result
                // becomes the cached list for both.
                SuperDataMan.savePref("radio_topics", ETMan.getMananger().getGson().toJson(retData));

                refreshPullData(articles);

                mSwipeLayout.setRefreshing(false);
            }
        });

    }
}
