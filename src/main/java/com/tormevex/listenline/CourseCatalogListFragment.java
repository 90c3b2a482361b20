/*
 * Lists the lessons of one course, picked by a code, inside a pull-to-refresh list. The first
 * resume and every swipe run onLoad. onLoad shows any cached rows at once and then asks the
 * server. A successful reply replaces the rows, hides the empty-state view and is saved to history
 * on a background thread; a failure shows a fixed message. The fragment's items list is handed to
 * CourseItemAdapter and shared with it, so the adapter's changes are the fragment's rows. Tapping
 * a row opens the detail screen for that lesson.
 */
package com.tormevex.listenline;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.AdMgr;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;

import java.util.ArrayList;
import java.util.List;

public class CourseCatalogListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private SystemBarTintManager tintManager;
    /**
     * True until the first onResume, so the automatic load runs once; later loads come only from
     * pull-to-refresh.
     */
    private boolean firstFlag = true;
    Handler handler = new Handler();
    SwipeRefreshLayout mSwipeLayout;
    CourseItemAdapter mAdapter;
    private List<TataActicle> items = new ArrayList<TataActicle>();
    private ListView mListView;
    String code;
    private String category;

    TextView desc;

    /**
     * Only the code goes into the arguments. onCreateView reads it back from there, so a fragment
     * rebuilt through the empty constructor still knows its course.
     */
    public CourseCatalogListFragment(String code, String category) {
        this.code = code;
        this.category = category;
        Bundle args = new Bundle();
        args.putString("code", code);
        setArguments(args);
    }

    public CourseCatalogListFragment() {
    }

    private void onLoad() {

        // Cached rows are shown first so the list is filled before the network reply arrives; a
        // missing or empty cache leaves the list as it is.
        List<TataActicle> tataActicles = TataDataMan.getDataMan()
                .loadCacheByMenu(code);
        if (tataActicles != null && tataActicles.size() > 0) {
            refreshPullData(tataActicles);
        }

        TataDataMan.getDataMan().listTataActicleById(code,
                new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object tag, String message) {
                        desc.setText("当前列表没有内容");
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete(Object tag, Object data) {
                        final List<TataActicle> tataActicles = (List<TataActicle>) data;
                        refreshPullData(tataActicles);
                        // refreshPullData has just made this view visible for a non-empty list, so
                        // after any successful reply it ends hidden.
                        listViewBtn.setVisibility(View.GONE);
                        mSwipeLayout.setRefreshing(false);
                        // Saving runs off the main thread and uses the same list that was just
                        // shown.
                        ThreadHelper.run(new ThreadHelper.BackThreadListener() {

                            @Override
                            public void background() {
                                TingShuHistoryDataMan.getDataMan()
                                        .saveMenuInfos(code, tataActicles);
                            }
                        });

                    }
                });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Empty lists are ignored, so an empty result leaves the old rows in place. Any other list
     * replaces the rows, because the adapter's addAll clears them first.
     */
    public void refreshPullData(List<TataActicle> data) {
        if (data != null && data.size() > 0) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAll(data);
        }
    }

    View listViewBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listenline_course_catalog_fragment,
                container, false);
        // The code is taken from the arguments rather than the field, since only the arguments
        // survive recreation of the fragment.
        code = getArguments().getString("code");
        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new CourseItemAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // getItem returns null for a position outside the list, hence the check.
                TataActicle acticle = mAdapter.getItem(position);
                if (acticle != null) {
                    CourseListenDetailActivity.toCourseListenDetailActivity(
                            getActivity(), String.valueOf(acticle.getId()),
                            acticle.getTitle());
                }
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        return view;
    }

    /**
     * Builds ad positioning with one fixed slot for each index from AdMgr; an empty list gives a
     * positioning with no fixed slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
        AdMgr adManager = AdMgr.getAdMgr();
        List<Integer> list = adManager.getRadioListPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if (list.size() > 0) {
            for (Integer pos : list) {
                builder.addFixedPosition(pos);
            }
        }
        return builder.build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstFlag) {
            firstFlag = false;
            this.onLoad();
        }
        // Rebinds the rows on every resume, not only the first, each time the fragment returns to
        // the foreground.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRefresh() {
        this.onLoad();
    }

}
