/*
 * Shows radio topics in a ListView with an empty header row and pull-to-refresh. On the first
 * resume, and on every refresh, the saved topics are loaded first so the list fills at once. A
 * network request through ListenDataMan then replaces them. Both paths feed refreshPullData, which
 * swaps the contents of the shared items list that the adapter was built on. A successful response
 * is written back under the same preference key, and both callbacks stop the refresh spinner.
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
import android.widget.ListView;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioNewTopicFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private boolean isFirst = true;
    SwipeRefreshLayout mSwipeLayout;
    TopicNewAdapter<Topic> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.listen_radio_new_topic_index, container, false);

        ListView gridView = (ListView) view.findViewById(R.id.topicList);
        // The adapter gets the items field itself, and refreshPullData refills that same list in
        // place before notifying the adapter.
        mAdapter = new TopicNewAdapter<Topic>(getActivity(), items);
        View headerView = getHeaderView(gridView);
        // The header is added before setAdapter, as older Android versions require; it shifts each
        // topic's list position up by one.
        gridView.addHeaderView(headerView);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header row
                Topic item = mAdapter.getItem(position - 1);
                if (item != null)
                    ListenForwardHelper.toListenTopicActicleActivity(getActivity(), item.getCode(), item.getTitle());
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
    public void setOverScrollMode(ListView listView) {

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The isFirst flag makes only the first resume of this instance load data. Later resumes
        // keep the current items until the user pulls to refresh.
        if (isFirst) {
            isFirst = false;

            loadCache();

            onLoad();
        }
    }

    private View getHeaderView(ViewGroup template) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.listen_small_empty_row,
                template, false);
    }

    /**
     * The saved value is a JSON array, so it is wrapped as {"datas": ...} to give ReflectionUtil
     * an object whose "datas" entry maps to a list of Topic. With nothing saved, the default "[]"
     * yields {"datas":[]}. A malformed value raises JSONException, which is only logged, and the
     * list is left as it was.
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
     * Replaces the whole list rather than appending to it. A null argument keeps the current
     * items, and an empty list clears them.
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

        // On failure only the spinner is stopped and the shown items stay. On success the result
        // is always cached and shown, even when it is empty.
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

                // RadioTopicFragment uses the same "radio_topics" key, so whichever screen loads
                // last overwrites the cache both of them read.
                SuperDataMan.savePref("radio_topics", ETMan.getMananger().getGson().toJson(retData));

                refreshPullData(articles);

                mSwipeLayout.setRefreshing(false);
            }
        });

    }
}
