/*
 * Shows a list of articles for the category code passed in the launching intent, with the category
 * text as the title. The first onResume calls onLoad, which shows any cached list at once and then
 * asks the network for a fresh one. Swipe-to-refresh calls the same onLoad again. Tapping a row
 * passes the item to openTarget, which opens a different screen depending on the item's kind.
 */
package com.calmetra.tingli;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.view.BaseVisualizerView;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.ListenMenu;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenForwardHelper;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.tradio.RadioNewBrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class CategoryActicleActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Makes onResume load only once, so coming back from a screen opened by a tap does not fetch
	 * again.
	 */
	private boolean firstFlag = true;
	TextView desc;
	private ListView mListView;
	DailyIndexAdapter mAdapter;
	View setHeadBtn;
	View listViewBtn;
	Handler handler = new Handler();
	Timer timer;
	SwipeRefreshLayout mSwipeLayout;
	BaseVisualizerView mBaseVisualizerView;
	private String category;
	String code;
	
	/**
	 * Shows the cached list for this code at once, then fetches from the network; a successful
	 * fetch overwrites the cache and replaces the list.
	 */
	private void onLoad() {
		// The cache is keyed by the intent's code, which is null when the launching intent carries
		// no "code" extra.
		List<TataActicle> itemList = TataDataMan.getDataMan()
				.loadDailyCacheByCategory(this.code);
		if (itemList != null && itemList.size() > 0) {
			refreshPullData(itemList);
		}
		// Both callbacks stop the refresh spinner, so a swipe that fails still ends its animation.
		TataDataMan.getDataMan().listDuotingDailyActicleByCategory(this.code,
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object obj, String desc) {
						// A failure only changes the description text; any cached rows already
						// shown stay in the list.
						CategoryActicleActivity.this.desc
								.setText("\u5f53\u524d\u5217\u8868\u6ca1\u6709\u5185\u5bb9");
						mSwipeLayout.setRefreshing(false);
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(Object obj, Object result) {
						List<TataActicle> items = (List<TataActicle>) result;
						// The cache is written before refreshPullData checks the list, so an empty
						// response still replaces the stored list while the screen keeps its
						// current rows.
						TataDataMan.getDataMan().saveDailyCacheByCategory(code,
								items);
						refreshPullData(items);
						// Hidden after every successful fetch, even when refreshPullData skipped
						// the result for being empty.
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

		// A null or empty list is ignored entirely, so an empty cache or response never reaches
		// the list and the placeholder button stays as it was.
		if (null == items || items.size() == 0){
			return;			
		}
		else{
			// The placeholder button is shown for any non-empty list, including one from the
			// cache.
			listViewBtn.setVisibility(View.VISIBLE);
		}
		// The items replace what is shown, so the fetched list takes the cached list's place.
		mAdapter.clear();
		mAdapter.addAll(items);	
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.categoryacticle);

		listViewBtn = findViewById(R.id.noListViewBtn);
		desc = (TextView)findViewById(R.id.desc);
		mListView = (ListView) findViewById(R.id.xListView);
		// Starts with an empty list; rows only arrive through refreshPullData.
		mAdapter = new DailyIndexAdapter(this, new ArrayList() );
		titleText = (TextView)findViewById(R.id.titleText);
		mListView.setAdapter(mAdapter);		
		
		// The category extra is only used for the title; the code extra drives both the cache
		// lookup and the fetch.
		category = getIntent().getStringExtra("category");
		code = getIntent().getStringExtra("code");
		if(category!=null){	
			TextView title = (TextView)findViewById(R.id.titleText);
			title.setText(category);
			
		}		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Position indexes straight into the adapter, and a null item is ignored rather
				// than opened.
				TataActicle item = mAdapter.getItem(position);
				if(item != null ) {
					openTarget(item);
				}
		    }
		});
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		
		// The spinner cycles through these four colours, red light twice in a row first.
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, 
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);		
	    
	}
	private TextView titleText;

	

	/**
	 * Only listen, radio and listen-menu items open anything; other kinds return without action.
	 */
	final void openTarget(TataActicle item) {
		if (item == null)
			return;		
		if (item.isListen()) {
			try {
				// A listen item opens by id whether or not the target map converts, since the
				// catch block makes the same call.
				ListenActicle listen = (ListenActicle) ReflectionUtil.fillObjectByReflect(
						ListenActicle.class, (Map<String, Object>) item.getTarget());
				ListenerBrowserActivity.openById(item.getId(), CategoryActicleActivity.this);
				return;
			} catch (Exception ex) {
				ListenerBrowserActivity.openById(item.getId(), CategoryActicleActivity.this);
			}
		} else if (item.isRadio()) {
			try {
				// A radio needs the converted object itself, so if the conversion throws, the
				// exception is swallowed and no screen opens.
				Radio radio = (Radio) ReflectionUtil.fillObjectByReflect(Radio.class,
						(Map<String, Object>) item.getTarget());
				RadioNewBrowserActivity.open(radio, CategoryActicleActivity.this);
				return;
			} catch (Exception ex) {
			}
		} else if (item.isListenMenu()) {
			try {
				ListenMenu listenMenu = (ListenMenu) ReflectionUtil.fillObjectByReflect(
						ListenMenu.class, (Map<String, Object>) item.getTarget());
				// The list screen gets its id and name from the converted menu, and a failed
				// conversion opens nothing.
				ListenForwardHelper.toListenListFileActivity(this, listenMenu.getId(),
						listenMenu.getMenuName(), listenMenu);
				return;
			} catch (Exception ex) {
			}
		}
	}
			
	
	@Override
	public void onResume() {
		super.onResume();
		if (firstFlag) {
			firstFlag = false;
			onLoad();
		}

	}

	
	@Override
	public void onRefresh() {
		// A swipe reruns the whole load, so the cached list is shown again before the network
		// result arrives.
		onLoad();		
	}
	
}
