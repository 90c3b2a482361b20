/*
 * Fragment that shows the course index: a header with shortcut buttons above a list of sections,
 * with pull-to-refresh. Data comes either from the cache via loadTingliListenCourseIndex or from
 * the network via listTingliCourseIndex. Both pass through refreshPullMenuData, which turns each
 * TataActicleMenu into a section and refills the items list that the adapter reads. mAdapter and
 * mSwipeLayout are only set in onCreateView, so loading depends on the view already existing.
 */
package com.calmetra.tingli;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.data.TataActicleMenu;
import com.tormevex.listen.ListenForwardHelper;
import com.tormevex.rwordbook.WordBookForwardHelper;

import java.util.ArrayList;
import java.util.List;

public class ListenCourseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private ListenCourseAdapter<TataActicle> mAdapter;
	private ListView listView;
	SwipeRefreshLayout mSwipeLayout;
	/**
	 * The adapter is given this same instance, which is cleared and refilled but never replaced,
	 * so the adapter always sees the current rows.
	 */
	private ArrayList<TataActicle> items = new ArrayList<TataActicle>();

	/**
	 * A tap on the header opens the course list, btn2 opens the word book menu, and btn3 opens the
	 * new listen category screen.
	 */
	private View getHeaderView(ViewGroup parent) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.discovery_header, parent, false);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LazyListenForwardHelper.toCourseListActivity(getActivity());
			}
		});
		{
			View r = v.findViewById(R.id.btn2);
			r.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					WordBookForwardHelper.toWordBookMenuActivity(getActivity());
				}
			});
		}
		{
			View r = v.findViewById(R.id.btn3);
			r.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ListenForwardHelper.toNewListenCategoryActivity(getActivity());
				}
			});
		}

		return v;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listen_course, container, false);
		listView = (ListView) view.findViewById(R.id.topicList);
		{
			// The header is added before setAdapter, which older ListView versions require.
			listView.addHeaderView(getHeaderView(listView));
		}
		setOverScrollMode();
		mAdapter = new ListenCourseAdapter<TataActicle>(getActivity(), items);
		listView.setAdapter(mAdapter);
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

		mSwipeLayout.setOnRefreshListener(this);

		mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);

		return view;
	}

	/**
	 * The lint suppression covers the API-level check on setOverScrollMode.
	 */
	@SuppressLint("NewApi")
	public void setOverScrollMode() {
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cache is tried first, and the network is queried only if the cache left the list
		// empty.
		if (items.size() < 1) {
			loadOldData();
			if (items.size() < 1)
				onLoad();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can be called before onCreateView, so the listView check skips loading until the
		// view exists; unlike onResume, the network load runs even when the cache filled the list.
		if (isVisibleToUser) {
			if (listView != null)
				if (items.size() < 1) {
					loadOldData();
					onLoad();
				}
		}
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	/**
	 * Moves to position 0, the header, and reloads from the network.
	 */
	public void toTop() {
		if (listView != null) {
			listView.setSelection(0);
			onLoad();
		}
	}

	private void loadOldData() {
		List<TataActicleMenu> acticles = TingliDataMan.getDataMan().loadTingliListenCourseIndex();
		if (acticles != null) {
			refreshPullMenuData(acticles);
		}
	}

	/**
	 * Null or empty input returns early and keeps the current rows. Otherwise each menu becomes
	 * one section, with label as title, code as type, id -1 and its acticles as children; for
	 * example, three menus give three rows.
	 */
	final void refreshPullMenuData(List<TataActicleMenu> msgs) {
		if (msgs == null || msgs.size() < 1) {
			return;
		}
		List<TataActicle> actList = new ArrayList<TataActicle>();
		for (int i = 0; i < msgs.size(); i++) {
			TataActicleMenu tataActicleMenu = msgs.get(i);
			TataActicle tataActicle = new TataActicle();
			tataActicle.setTitle(tataActicleMenu.getLabel());
			tataActicle.setType(tataActicleMenu.getCode());
			tataActicle.setId(-1L);
			actList.add(tataActicle);
			tataActicle.acticles = tataActicleMenu.getActicles();
		}

		items.clear();
		items.addAll(actList);
		mAdapter.notifyDataSetChanged();
	}

	private void onLoad() {
		// Offline, the spinner is stopped without a request; both callbacks also stop it.
		if (AndroidUtils.isNetworkConnected(getActivity())) {
			TingliDataMan.getDataMan().listTingliCourseIndex(new HttpModuleHandleListener() {
				public void onFail(Object httpModule, String errorInfo) {
					mSwipeLayout.setRefreshing(false);
				}

				public void onComplete(Object httpModule, Object ret) {
					// The result is cast without a check; a null or empty list leaves the rows
					// unchanged.
					List<TataActicleMenu> list = (List<TataActicleMenu>) ret;
					refreshPullMenuData(list);
					mSwipeLayout.setRefreshing(false);
				}

			});
		} else {
			mSwipeLayout.setRefreshing(false);
		}

	}

	/**
	 * Goes through addBooks, which refills the same items list the fragment owns.
	 */
	public void refreshData(List<TataActicle> dataList) {
		mSwipeLayout.setRefreshing(false);
		mAdapter.addBooks(dataList);
	}

}
