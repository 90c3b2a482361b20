/*
 * Shows course items for a menu code in a swipe-refresh list. The first onResume shows the cached
 * list, then fetches the list by id and shows it, but does not save it back to the cache. The
 * items field is the list the adapter was built over, so it lives as long as the fragment. Tapping
 * a row opens the course detail screen with the item's id as a string and its title.
 */
package com.calmetra.tingli;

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
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.listenline.CourseListenDetailActivity;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseCatalogListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Limits onLoad to the first onResume; later resumes only redraw the rows.
	 */
	private boolean firstFlag = true;
	TextView desc;
	private ListView mListView;
	CourseItemAdapter mAdapter;
	View setHeadBtn;
	View listViewBtn;
	Handler handler = new Handler();
	SwipeRefreshLayout mSwipeLayout;
	
	private SystemBarTintManager tintManager;
	/**
	 * Handed to the adapter in onCreateView, so it persists with the fragment when its view is
	 * rebuilt.
	 */
	private List<TataActicle> items = new ArrayList<TataActicle>();
	private String code;
	private String category;
	
	/**
	 * Takes its code and category through the constructor; the code is also kept in the
	 * arguments, so a system-recreated fragment gets it back.
	 */
	public CourseCatalogListFragment(String code,String category){
		this.code = code;	
		this.category = category;
		Bundle args = new Bundle();
		args.putString("code", code);
		setArguments(args);
	}

	/**
	 * With this constructor no arguments are set, so onCreateView has no code to read.
	 */
	public CourseCatalogListFragment() {
	}

	private void onLoad() {
		List<TataActicle> itemList = TataDataMan.getDataMan()
				.loadCacheByMenu(this.code);
		if (itemList != null && itemList.size() > 0) {
			refreshPullData(itemList);
		}
		// Success shows the fetched list but leaves the cache untouched, so the next first load
		// shows the earlier cached list again.
		TataDataMan.getDataMan().listTataActicleById(
				this.code, new HttpModuleHandleListener() {
					@Override
					public void onFail(Object obj, String desc) {
						CourseCatalogListFragment.this.desc
								.setText("\u5f53\u524d\u5217\u8868\u6ca1\u6709\u5185\u5bb9");
						mSwipeLayout.setRefreshing(false);
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(Object obj, Object result) {
						List<TataActicle> items = (List<TataActicle>) result;
						refreshPullData(items);
						// This runs after refreshPullData, so for a non-empty result it undoes the
						// VISIBLE set there.
						listViewBtn.setVisibility(View.GONE);
						mSwipeLayout.setRefreshing(false);
					}
				});
	}

	public void clearData() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void refreshPullData(List<TataActicle> items) {

		// Same threshold as the activity: an empty list is dropped and leaves the adapter
		// unchanged.
		if (null == items || items.size() == 0){
			return;			
		}
		else{
			listViewBtn.setVisibility(View.VISIBLE);
		}			
		
		// The adapter's addAll replaces its contents, so each cache load or refresh shows only
		// the latest list.
		mAdapter.addAll(items);		
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_catalog_fragment, container,
				false);
		// The code is always taken from the arguments, overwriting the field, so the fragment must
		// be created with arguments holding "code".
		code = getArguments().getString("code");
		listViewBtn = view.findViewById(R.id.noListViewBtn);
		desc = (TextView)view.findViewById(R.id.desc);
		mListView = (ListView) view.findViewById(R.id.xListView);
		// The adapter is built over the items field rather than a fresh list.
		mAdapter = new CourseItemAdapter(getActivity(), items);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				TataActicle item = mAdapter.getItem(position);
    			if(item != null ) {
					// The detail screen takes the numeric id as a string, for example id 42
					// becomes "42".
					CourseListenDetailActivity.toCourseListenDetailActivity(getActivity(), String.valueOf(item.getId()),item.getTitle());
    			}
		    }
		});
		
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		
		// The app's main colour leads the spinner's colour cycle.
		mSwipeLayout.setColorSchemeResources(R.color.main_color, 
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);
		
	    return view;
	}
	
	
	/**
	 * Each index from the ad manager's radio list becomes a fixed ad slot, for example [3, 10]
	 * gives slots 3 and 10; an empty list builds a positioning with no fixed slots.
	 */
	private TataNativeAdPositioning.TataClientPositioning getClientPosition(){
		List<Integer> listts = AdMgr.getAdMgr().getRadioListPos();		
		TataNativeAdPositioning.TataClientPositioning positioning ;
		TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();		
		if (listts.size() > 0) {
			for (Integer integer :listts) {
				builder.addFixedPosition(integer);
			}
		}
		positioning = builder.build();
		return positioning;
	}
	

	/**
	 * Handles only listen items, opening by id whether or not the target map converts; other kinds
	 * do nothing.
	 */
	private void openTarget(TataActicle item) {
		if (item == null)
			return;
		
		if (item.isListen()) {
			try {
				ListenActicle listen = (ListenActicle) ReflectionUtil.fillObjectByReflect(
						ListenActicle.class, (Map<String, Object>) item.getTarget());
				ListenerBrowserActivity.openById(item.getId(), getActivity());
				return;
			} catch (Exception ex) {
				ListenerBrowserActivity.openById(item.getId(), getActivity());
			}
		} 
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
			onLoad();
		}
		// Runs on every resume, so rows redraw after returning from a detail screen even when
		// nothing is loaded.
		mAdapter.notifyDataSetChanged();
	}

	
	@Override
	public void onRefresh() {
		// A pull reruns onLoad, showing the cache again before the fetch result.
		onLoad();		
	}
	
}
