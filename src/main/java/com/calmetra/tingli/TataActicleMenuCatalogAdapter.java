package com.calmetra.tingli;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.database.HistoryManager;
import com.tormevex.listen.DownloadMgr;
import com.tormevex.listen.DownloadUtils;
import com.tormevex.listen.FileDownload;
import com.tormevex.listen.ListenDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class TataActicleMenuCatalogAdapter extends ArrayAdapter<TataActicle> {
	/**
	 * Maps category codes to their display labels; filled once in the constructor.
	 */
	Map<String, String> categoryLabelMap = new HashMap<String, String>();

	/**
	 * Holds the caller's list by reference, with ArrayAdapter constructed empty, so getCount and
	 * getItem read this list directly.
	 */
	private List<TataActicle> items;
	/**
	 * Weak keys let discarded row views drop out by themselves; a recycled view has its entry
	 * overwritten by the next put in getView.
	 */
	private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<View, ListenActicle>();
	/**
	 * Entries are only ever set to true and never removed, so once getView sees a file on disk,
	 * refreshProgress treats it as 100% from then on.
	 */
	private Map<String, Boolean> fileExistMap = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Holds keys of the form id + "#listen" for articles present in history.
	 */
	private Set<String> readedSet = new HashSet<String>();

	public TataActicleMenuCatalogAdapter(Context cxt, List<TataActicle> objects) {
		super(cxt, 0);
		this.items = objects;
		
		categoryLabelMap.put("listen", "我的听力");
		categoryLabelMap.put("baike", "我的百科");
		categoryLabelMap.put("read", "我的阅读");
		categoryLabelMap.put("radio", "我的电台");
		categoryLabelMap.put("book", "我的图书");
	}

	/**
	 * Keeps the given set itself, so a later addAll clears and refills that same set.
	 */
	public void setReadedSet(Set<String> readedSet) {
		this.readedSet = readedSet;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TataActicle getItem(int position) {
		// Returns null instead of throwing for a position outside 0..size-1.
		return (position >= 0 && position < getCount()) ? items.get(position)
				: null;
	}

	/**
	 * Replaces the rows instead of appending to them. The read set is rebuilt before
	 * notifyDataSetChanged so the redraw already uses the new history state.
	 */
	public void addAll(List<TataActicle> objs) {
		items.clear();
		items.addAll(objs);

		this.readedSet.clear();
		this.readedSet.addAll(this.getReadedSet(objs));

		this.notifyDataSetChanged();
	}

	
	/**
	 * Builds one key per article, so id 42 gives "42#listen", and asks HistoryManager for the
	 * stored articles with those keys. The key is then rebuilt from each returned article, so only
	 * articles found in history end up in the result.
	 */
	private Set<String> getReadedSet(List<TataActicle> objs) {
		List<String> uuidList = new ArrayList<String>();
		Set<String> idSet = new HashSet<String>();

		for (TataActicle obj : objs) {
			String uuid = "";

			uuid = obj.getId() + "#listen";

			uuidList.add(uuid);
		}

		for (TataActicle obj : HistoryManager.getInstance().getArticlesByUuids(
				uuidList)) {
			String uuid = obj.getId() + "#listen";
			idSet.add(uuid);
		}

		return idSet;
	}

	/**
	 * attachToRoot is false because the ListView adds the row itself.
	 */
	public View createView(int position, ViewGroup root) {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.tingshu_tata_menu_catalog_item, root, false);
	}

	@Override
	public View getView(final int position, View target, ViewGroup root) {
		final TataActicle tataActicle = getItem(position);

		// Holder lookups run only for a freshly inflated row; recycled views reuse the holder
		// stored in their tag.
		if (target == null) {
			target = createView(position, root);

			ViewHolder holder = new ViewHolder();
			if (target != null) {
				holder.subtitle = (TextView) target.findViewById(R.id.subtitle);
				holder.title = (TextView) target.findViewById(R.id.title);

				Typeface typeFace = ETApplication.getTypeFace();
				if (typeFace != null) {
					if (holder.subtitle != null) {
						holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
					}
					holder.title.setTypeface(typeFace, Typeface.NORMAL);
				}

				holder.downloadBtn = (ImageView) target
						.findViewById(R.id.downloadBtn);
				holder.downloadProgress = (TextView) target
						.findViewById(R.id.downloadProgress);

				target.setTag(holder);
			}
		}

		if (target != null) {
			ViewHolder holder = (ViewHolder) target.getTag();

			if (holder.title != null) {
				holder.title.setText(tataActicle.getTitle());
			}
			if (holder.subtitle != null) {
				if (tataActicle.getSubtitle() != null) {
					holder.subtitle.setText(tataActicle.getSubtitle());
				} else {
					// Cleared explicitly so a recycled row does not keep the previous item's
					// subtitle.
					holder.subtitle.setText("");
				}
				
			}

			if (tataActicle.isListen()) {
				try {
					
					// The target is expected to be a Map whose entries fill the ListenActicle
					// fields by reflection. Any exception here or below is caught, so that row
					// gets no button wiring and no background update.
					final ListenActicle listenActicle = (ListenActicle) ReflectionUtil.fillObjectByReflect(
							ListenActicle.class, (Map) tataActicle.getTarget());

					// Only hides the controls; when the file is absent, refreshProgress makes the
					// button visible on its next pass.
					if (FileDownload.isExistFile(listenActicle.getMp3path())) {
						this.fileExistMap.put(listenActicle.getMp3path(), true);

						holder.downloadProgress.setVisibility(View.GONE);
						holder.downloadBtn.setVisibility(View.GONE);
					}

					tempNewsMap.put(target, listenActicle);

					holder.downloadBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toDownload(listenActicle);
						}

					});

					// Uses the same key format as getReadedSet, so rows found in history get the
					// history background.
					String uuid = listenActicle.getId() + "#listen";
					if (this.readedSet.contains(uuid)) {

						target.setBackgroundResource(R.drawable.selector_bg_list_item_history);
					} else {
						target.setBackgroundResource(R.drawable.selector_bg_list_item);
					}
				} catch (Exception e) {
				}
			} else {

				// Removes a listener left on a recycled row by a previous listen item.
				holder.downloadBtn.setOnClickListener(null);
			}
		}

		return target;
	}

	/**
	 * Progress from 1 to 99 shows the percent and hides the button, so 37 shows "已下载：37%". A value
	 * of 100 or more, or a path recorded in fileExistMap, hides both. Zero leaves the button
	 * visible and the progress text unchanged.
	 */
	public void refreshProgress() {
		for (Map.Entry<View, ListenActicle> entry : tempNewsMap.entrySet()) {
			ListenActicle listenActicle = entry.getValue();

			int progress = DownloadMgr.getAdAppMgr().getProgress(
					listenActicle.getMp3path());

			Boolean existFlag = this.fileExistMap.get(listenActicle.getMp3path());

			if (existFlag != null && existFlag) {
				progress = 100;
			}

			View view = entry.getKey();
			ViewHolder holder = (ViewHolder) view.getTag();

			holder.downloadBtn.setVisibility(View.VISIBLE);

			if (progress > 0 && progress < 100) {

				holder.downloadProgress.setText("已下载：" + progress + "%");
				holder.downloadProgress.setVisibility(View.VISIBLE);

				holder.downloadBtn.setVisibility(View.GONE);
			} else if (progress >= 100) {
				holder.downloadProgress.setVisibility(View.GONE);

				holder.downloadBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * If the file is already on disk, it is only added to the download list when missing from it,
	 * and no download starts. Otherwise the article is saved, and the cache and download are
	 * posted with zero delay, so they run on a later pass of the current looper, after the toast.
	 */
	final void toDownload(final ListenActicle listenActicle) {
		Handler handler = new Handler();

		String filePath = listenActicle.getMp3path();

		boolean contain = ListenDataMan.getListenDataMan()
				.containDownloadListen(listenActicle);
		if (FileDownload.isExistFile(filePath)) {

			if (!contain) {

				ListenDataMan.getListenDataMan().saveDownloadListen(
						listenActicle);
			}

		} else {

			ListenDataMan.getListenDataMan().saveDownloadListen(listenActicle);

			int interval = 0;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					DownloadUtils.cacheFile(listenActicle, getContext());
					DownloadMgr.getAdAppMgr().startListenDownload(getContext(),
							listenActicle);
				}

			}, interval);

			ToastUtils.show(new StringBuilder().append("1").append("个文件已加入我的下载队列").toString());
		}
	}
	
	/**
	 * Stored as the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView subtitle;
		TextView title;
		ImageView downloadBtn;
		TextView downloadProgress;
	}
}
