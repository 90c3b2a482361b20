package com.calmetra.tingli;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.DownloadMgr;
import com.tormevex.listen.DownloadUtils;
import com.tormevex.listen.FileDownload;
import com.tormevex.listen.ListenDataMan;
import com.tormevex.listen.ListenerBrowserActivity;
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
import java.util.Timer;
import java.util.TimerTask;

public class TataCollectionListActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
	private ListView mListView;

	/**
	 * mAdAdapter inserts ad rows around this adapter, so ListView positions must be mapped back
	 * before indexing its items.
	 */
	TataActicleMenuCatalogAdapter mAdapter;

	/**
	 * Makes onResume load data and ads only once; later resumes only redraw the rows.
	 */
	private boolean firstFlag = true;

	private String category;

	TextView desc;

	TataAdAdapter mAdAdapter;
	private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

	private TextView titleText;

	Timer timer;

	/**
	 * Created on the main thread, so runnables the timer posts here run where views may be
	 * touched.
	 */
	Handler handler = new Handler();

	TextView downloadBtn;

	View listViewBtn;

	private List<TataActicle> items = new ArrayList<TataActicle>();

	/**
	 * Menu code from the launching intent, used as the key for both the cache lookup and the
	 * network request in onLoad.
	 */
	private String code;

	private SystemBarTintManager tintManager;

	@SuppressLint("NewApi")
    @Override
	public void setStatusColor() {
		// API 21 and above set the status bar color directly. API 19 and 20 make both bars
		// translucent and draw a tinted view behind the status bar through SystemBarTintManager.
		// Older versions are left unchanged.
		if (Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT  > 20) {//5.0及以上
				this.getWindow().setStatusBarColor(getResources().getColor(R.color.main_color));
			} else if (Build.VERSION.SDK_INT >= 19) {//4.4
				//透明导航栏
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				//透明状态栏
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color));
				tintManager.setStatusBarTintEnabled(true);
			}
		}
	}
	
	SwipeRefreshLayout mSwipeLayout;
	/**
	 * Cached rows appear at once when present, and the network result then replaces them. On
	 * failure the description text changes and the spinner stops, but any rows shown from the
	 * cache stay.
	 */
	private void onLoad() {
		List<TataActicle> caches = TataDataMan.getDataMan().loadCacheByMenu(code);
		if(caches != null && caches.size() > 0){
			refreshPullData(caches);
		}
		
        TataDataMan.getDataMan().listTataActicleById(code, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object target, String errMsg) {
            	desc.setText("当前列表没有内容");
            	mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object target, Object data) {
            	// The cast relies on the listener passing a List of TataActicle.
            	List<TataActicle> retList = (List<TataActicle>)data;
            	refreshPullData(retList);
            	listViewBtn.setVisibility(View.GONE);
            	mSwipeLayout.setRefreshing(false);
            }
        });
	}
	
	public void clearData() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Empty lists are ignored, so an empty result leaves the previous content in place.
	 */
	public void refreshPullData(List<TataActicle> list) {
		if (list != null && list.size() > 0) {
			listViewBtn.setVisibility(View.VISIBLE);
			mAdapter.addAll(list);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tingshu_tata_menu_catalog);

		listViewBtn = findViewById(R.id.noListViewBtn);

		desc = (TextView) findViewById(R.id.desc);

		mListView = (ListView) this.findViewById(R.id.xListView);

		// The adapter keeps this exact list, so the field must not be reassigned later.
		mAdapter = new TataActicleMenuCatalogAdapter(this, items);

		ttNativeAdPositioning = this.getClientPosition();

		mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);

		// Ad rows use their own layout but bind the ad title and text to the same title and
		// subtitle ids that article rows use.
		ViewBinder viewBinder = new ViewBinder.Builder(R.layout.tingshu_tata_menu_catalog_item_ad)
				.titleId(R.id.title)
				.textId(R.id.subtitle)
				.build();
		final TataNativeAdRenderer adRenderer = new TataNativeAdRenderer(viewBinder);
		
		mAdAdapter.registerAdRenderer(adRenderer);

		mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {

			@Override
			public void onNativeClick(View view, NativeResponse ttNativeResp) {
				// Concatenation turns a null creative id into "null". Clicks and impressions are
				// reported to both MonitorDataMan and StatGraph under the product name plus a
				// "-catalog-" suffix.
				Object creativeIdObj = ttNativeResp.getCreativeId();

				String id = "" + creativeIdObj;

				MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-catalog-click");
				StatGraph.doPageStat(TataCollectionListActivity.this, UserConfig.product + "-catalog-click", id, new HashMap());
			}
			@Override
			public void onNativeImpression(View view, NativeResponse ttNativeResp) {
				Object creativeIdObj = ttNativeResp.getCreativeId();

				String id = "" + creativeIdObj;

				MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-catalog-impress");
				StatGraph.doPageStat(TataCollectionListActivity.this, UserConfig.product + "-catalog-impress", id, new HashMap());
			}

		});

		mListView.setAdapter(mAdAdapter);

		titleText = (TextView) this.findViewById(R.id.titleText);

		// Either extra may be absent. A null category keeps the layout's title, and a null code is
		// passed to TataDataMan unchanged.
		category = this.getIntent().getStringExtra("category");
		code = this.getIntent().getStringExtra("code");

		TextView titleText = (TextView) findViewById(R.id.titleText);
		if (category != null) {
			titleText.setText(category);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView position includes ad rows, so getOriginalPosition maps it to an
				// index in mAdapter. A null result is skipped.
				TataActicle acticle = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
				if (acticle != null) {
					openTarget(acticle);
				}
			}
		});

		downloadBtn = (TextView) this.findViewById(R.id.downloadBtn);
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order. With no network it stops with a toast. If downloads are
				// not allowed on the current network, a dialog offers to turn on the mobile-data
				// setting, saving it before downloading. Otherwise a confirm dialog asks before
				// downloading everything.
				if (!AndroidUtils.checkNetwork(TataCollectionListActivity.this)) {
					ToastUtils.show("网络连接失败");
					return;
				} else if (!DownloadMgr.downloadAllowed(TataCollectionListActivity.this)) {
					DialogUtils
							.showConfirmNormalDia("确定打开2G/3G/4G网络下载开关吗？", "使用2G/3G/4G网络下载会消耗流量，请慎重设置", "打开下载开关", "取消下载",
									TataCollectionListActivity.this,
									new android.view.View.OnClickListener() {
										@Override
										public void onClick(View v) {
											SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);

											toDownload();
										}
									});

				} else {
					SwDialog dialog = new SwDialog(TataCollectionListActivity.this, "批量下载", "你确定要下载所有的音频资源?");
					dialog.setOkListener(new SwDialog.DialogListener() {
						@Override
						public void handle() {
							toDownload();
						}
					});
					dialog.show();
				}
			}
		});

		timer = new Timer();
		// Starts at once and repeats every 1000 ms on the timer thread, which only posts the work
		// to the main handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshDownload();
					}
				});
			}
		}, 0, 1000);
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);  
		mSwipeLayout.setOnRefreshListener(this); 
		mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);  
	}

	private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
		// Each value from AdMgr becomes a fixed ad slot; an empty list yields positioning with no
		// fixed slots.
		List<Integer> fixedPositions = AdMgr.getAdMgr().getRadioListPos();
		TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
		if (fixedPositions.size() > 0) {
			for (Integer positions : fixedPositions) {
				builder.addFixedPosition(positions);
			}
		}

		return builder.build();
	}

	public void refreshDownload() {
		mAdapter.refreshProgress();
	}

	/**
	 * Non-listen rows are skipped. Files already on disk are only added to the download list if
	 * missing from it. Each missing file is saved and its download is posted 100 ms after the
	 * previous one, so the third starts at 200 ms. count tallies only these files and chooses the
	 * toast.
	 */
	final void toDownload() {
		Handler handler = new Handler();

		int count = 0;

		for (TataActicle acticle : items) {
			if (!acticle.isListen()) {
				continue;
			}
			final ListenActicle listenActicle = (ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class,
					(Map) acticle.getTarget());
			String filePath = listenActicle.getMp3path();

			boolean contain = ListenDataMan.getListenDataMan().containDownloadListen(listenActicle);
			if (FileDownload.isExistFile(filePath)) {

				if (!contain) {

					ListenDataMan.getListenDataMan().saveDownloadListen(listenActicle);
				}

			} else {

				ListenDataMan.getListenDataMan().saveDownloadListen(listenActicle);

				int interval = 100 * count;

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						DownloadUtils.cacheFile(listenActicle, TataCollectionListActivity.this);
						DownloadMgr.getAdAppMgr().startListenDownload(TataCollectionListActivity.this, listenActicle);
					}

				}, interval);

				count++;
			}
		}

		if (count < 1) {
			ToastUtils.show("暂无文件可以下载");
		} else {
			ToastUtils.show(new StringBuilder().append(count).append("个文件已加入我的下载队列").toString());
		}

	}

	/**
	 * Only listen items open anything, and the browser opens by article id whether or not the
	 * reflection conversion succeeds.
	 */
	final void openTarget(final TataActicle acticle) {
		if (acticle == null) {
			return;
		}
		if (acticle.isListen()) {
			try {
				ListenActicle lActicle = (ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class,
						(Map) acticle.getTarget());
				ListenerBrowserActivity.openById(acticle.getId(), this);
			} catch (Exception e) {
				ListenerBrowserActivity.openById(acticle.getId(), this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the one-second refresh ticks started in onCreate.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The first load and the ad request happen here rather than in onCreate, and only on the
		// first resume.
		if (firstFlag) {
			firstFlag = false;
			onLoad();
			mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
		}

		// Redraws on every resume so getView checks again which files exist on disk.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// Reruns the same cache-then-network load; either listener callback stops the spinner.
		onLoad();
	}
}
