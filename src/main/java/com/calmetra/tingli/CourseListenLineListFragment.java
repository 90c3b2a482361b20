/*
 * Lists the FollowRead sentences of one course code, with native ads mixed into the rows. Data is
 * fetched through LazyListenDataMan on the first onResume and on every swipe-to-refresh. Success
 * fills the adapter and hides the empty-state view, while failure shows the empty text. Clicks are
 * mapped back from list positions, which include ad rows, to sentence positions and open one of
 * two detail screens chosen by category. The arguments bundle carries code and category, so a
 * fragment recreated through the no-arg constructor restores them in onCreateView.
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
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.listenline.CourseListenLineDetailActivity;
import com.tormevex.listenline.CourseListenLinePracticeDetailActivity;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseListenLineListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	
    private SystemBarTintManager tintManager;
    /**
     * Makes only the first onResume trigger a fetch; later resumes just redraw.
     */
    private boolean firstFlag = true;
    View setHeadBtn;
    View listViewBtn;
    TextView desc;
	private ListView mListView;
	Handler handler = new Handler();
    /**
     * Shared with mAdapter, whose addAll clears and refills this same list.
     */
    private List<FollowRead> items = new ArrayList<FollowRead>();
	private String code;
	CourseListenLineAdapter mAdapter;
	TataAdAdapter mAdAdapter;
	SwipeRefreshLayout mSwipeLayout;
	private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;
	private void onLoad(){
		// Both callbacks touch views and stop the refresh spinner, so they rely on onCreateView
		// having run.
		LazyListenDataMan.getDataMan().listFollowReads(code, "listen", new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object param, String info) {
			   desc.setText("当前列表没有内容");
		       mSwipeLayout.setRefreshing(false);	
			}
			
			@Override
			public void onComplete(Object param, Object info) {
				List<FollowRead> list = (List<FollowRead>) info;
				refreshPullData(list);
				mSwipeLayout.setRefreshing(false);
				// refreshPullData just made this view visible for a non-null list, so on success
				// it ends up hidden; a null list leaves it as it was.
				listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
			}
		});
	}
	
	String category;
	
	/**
	 * Values also go into the arguments bundle because the framework recreates fragments through
	 * the no-arg constructor.
	 */
	public CourseListenLineListFragment(String code,String category){
		this.code = code;
		this.category = category;
		Bundle args = new Bundle();
		args.putString("code", code);
		args.putString("category", category);
		setArguments(args);
	}

	public CourseListenLineListFragment() {
	}
	
	public void clearData(){
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	public void refreshPullData(List<FollowRead> newsList){
		if(newsList !=null){
				listViewBtn.setVisibility(View.VISIBLE);
				mAdapter.addAll(newsList);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		final View mView = inflater.inflate(R.layout.course_catalog_fragment, container,false);
		// Requires arguments; the no-arg constructor sets none, so it only works when the
		// framework restores a saved bundle.
		code = getArguments().getString("code");
		category = getArguments().getString("category");
		listViewBtn = mView.findViewById(R.id.noListViewBtn);
        desc = (TextView)mView.findViewById(R.id.desc);
		mListView = (ListView) mView.findViewById(R.id.xListView);
		mAdapter = new CourseListenLineAdapter(getActivity(), items);
		// Positioning is built first because the ad adapter takes it at construction.
		ttNativeAdPositioning = getClientPosition();
		mAdAdapter = new TataAdAdapter(getActivity(),mAdapter,ttNativeAdPositioning);
		//注册渲染对象
		TataNativeAdRenderer adRenderer = new TataNativeAdRenderer(
				new ViewBinder.Builder(R.layout.tingshu_tata_menu_catalog_item_ad)
				.titleId(R.id.title)
				.textId(R.id.subtitle)
				.build()
				);
		mAdAdapter.registerAdRenderer(adRenderer);
		mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
			
			@Override
			public void onNativeImpression(View view, NativeResponse response) {
				// String concatenation turns the id into text whether it is numeric or null.
				String creativeId = response.getCreativeId() + "";
				
				// Event names are the product prefix plus "-catalog-impress"; the click handler
				// uses "-catalog-click" the same way.
				MonitorDataMan.getDataMan().transfer(creativeId, UserConfig.product +"-catalog-impress");
				StatGraph.doPageStat(getActivity(), UserConfig.product +"-catalog-impress", creativeId,
						new HashMap<String,String>());
			}
			
			@Override
			public void onNativeClick(View view, NativeResponse response) {
				String creativeId = response.getCreativeId() + "";
				MonitorDataMan.getDataMan().transfer(creativeId,  UserConfig.product +"-catalog-click");
				StatGraph.doPageStat(getActivity(), UserConfig.product +"-catalog-click", creativeId,
						new HashMap<String,String>());

			}
		});
		mListView.setAdapter(mAdAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FollowRead item = null;
				// The ad adapter maps a list position that counts ad rows to a position in
				// mAdapter; if that falls outside mAdapter's range, getItem returns null and the
				// click does nothing.
				item = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
				if(item!=null){
					// A category equal to "练习" opens CourseListenLineDetailActivity, and every
					// other value opens CourseListenLinePracticeDetailActivity.
					if("练习".equalsIgnoreCase(category)){
						CourseListenLineDetailActivity.open(item, getActivity());
					}else{
						CourseListenLinePracticeDetailActivity.open(item, getActivity());
					}
				}
			}
		});
		mSwipeLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
                    android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_red_dark);
		return mView;
	}
	
	private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
		// Each position from AdMgr becomes a fixed ad slot; an empty list gives a positioning with
		// no fixed slots.
		List<Integer> adsPos = AdMgr.getAdMgr().getRadioListPos();
		TataNativeAdPositioning.Builder positioning= TataNativeAdPositioning.newBuilder();
		if (adsPos.size() > 0){
			for(Integer pos : adsPos){
				positioning.addFixedPosition(pos);
			}
		}
		return  positioning.build();
    }
	
	/**
	 * Only listen articles open; both the success and the exception path open the browser by the
	 * article id, so the converted object does not change which screen appears.
	 */
	private void openTarget(TataActicle collection) {
        if (collection == null) {
            return;
        }
        if (collection.isListen()) {
            ListenActicle listenTarget = null;
            try {
                listenTarget = (ListenActicle) ReflectionUtil.fillObjectByReflect(
                        ListenActicle.class, (Map) collection.getTarget());
                ListenerBrowserActivity.openById(collection.getId(), getActivity());
            } catch (Exception e) {
            	ListenerBrowserActivity.openById(collection.getId(),getActivity());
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
		 // Runs on every resume so rows redraw after returning from a detail screen.
		 mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		onLoad();
	}
}
