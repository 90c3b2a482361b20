/*
 * Shows the saved favourite entries in a list, loading them from ListenDataMan on the first resume
 * and again on refresh or after a deletion. The fragment's items list is handed to the adapter by
 * reference, so the adapter's addAll refills the same list that the long-press handler reads by
 * position. A Timer started in onCreateView has the adapter refresh download progress every
 * second, and onDestroyView cancels it.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenFavorListFragment extends Fragment implements EListView.IXListViewListener {
	private TextView desc;
	private View listViewBtn;
	ListenFavorListAdapter mAdapter;
	/**
	 * This field outlives view recreation, so an adapter built in a later onCreateView shows the
	 * entries loaded earlier.
	 */
	List<ListenActicle> items = new ArrayList<ListenActicle>();
	private ListView mListView;
	private boolean isFirstFlag = true;
	private View headerBar, headerView;
	Timer timer;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so posted work runs there
	 * instead of on the Timer's background thread.
	 */
	Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listen_favor_list_fragment, container, false);
		listViewBtn = view.findViewById(R.id.noListViewBtn);
		desc = (TextView) view.findViewById(R.id.desc);
		
		mListView = (ListView) view.findViewById(R.id.xListView);
		mAdapter = new ListenFavorListAdapter(getActivity(), items);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Reads the shared list directly; a confirmed delete removes the favourite through
				// ListenDataMan and then reloads the whole list.
				final ListenActicle acticle = items.get(position);
				if (acticle == null)
					return false;
				SwDialog d = new SwDialog(getActivity(), "删除", "你确定要删除此收藏吗?");
				d.setOkListener(new SwDialog.DialogListener() {
					@Override
					public void handle() {
						ListenDataMan.getListenDataMan().removeFavor(acticle);
						onLoad();
					}
				});
				d.show();
				
				return true;
			}
		});
		headerBar = view
				.findViewById(R.id.titleBar);
		// refresh download progress once per second on the UI thread
		timer = new Timer();
		// Runs at once and then every 1000 ms; each onCreateView makes a new Timer, which is
		// paired with the cancel in onDestroyView.
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		        handler.post(new Runnable() {
		            public void run() {
		            	refreshDownload();
		            }
		        });
		    }
		}, 0, 1000);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// getItem returns null for a position outside the list, and this check turns that
				// case into a no-op.
				ListenActicle listenMenuType = mAdapter.getItem(position);
				if (listenMenuType == null)
					return;
				ListenerBrowserActivity.open(listenMenuType, getActivity());
			}
		});
		return view;
	}
	
	
	
	public void refreshDownload() {
		mAdapter.refreshProgress();
	}
	
	@Override
	public void onLoadMore() {

	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads only on the first resume; later resumes keep the current list until a refresh or a
		// delete.
		if (isFirstFlag) {
			isFirstFlag = false;
			onLoad();
		}
	}

	@Override
	public void onRefresh() {
		onLoad();
	}
	

	final void onLoad() {
		// A null result from listFavors only replaces this text and leaves the adapter unchanged;
		// any non-null result, even an empty one, replaces the adapter contents.
		desc.setText("正在加载...");
		List<ListenActicle > list = ListenDataMan.getListenDataMan().listFavors();
		if (list != null) {
			refreshPullData(list);
			listViewBtn.setVisibility(View.GONE);
		} else {
			desc.setText("当前列表没有内容");
		}
	}

	public void clearData() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void refreshPullData(List<ListenActicle> list) {
		if (list != null) {
			if (list.size() > 0) {
				listViewBtn.setVisibility(View.VISIBLE);
			}

			mAdapter.addAll(list);
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the polling before the views it updates are torn down.
		if (timer != null)
			timer.cancel();
		super.onDestroyView();
	}
}
