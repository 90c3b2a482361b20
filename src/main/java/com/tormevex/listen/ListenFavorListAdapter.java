/*
 * Backs a ListView of ListenActicle entries with two row layouts: entries without a menu id become
 * header text rows, and the rest become file rows with title, duration, date, count, image and a
 * download button. The adapter holds the caller's list by reference instead of using
 * ArrayAdapter's own storage, so getCount, getItem and addAll all act on that shared list. getView
 * records each row whose mp3 file is not on disk in a weak-keyed map. refreshProgress, called
 * repeatedly by the owning fragment, walks that map to swap the download button for a progress
 * text.
 */
package com.tormevex.listen;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ListenActicle;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ListenFavorListAdapter extends ArrayAdapter<ListenActicle> {
	private List<ListenActicle> items;

	// rows whose file is not downloaded yet, updated by refreshProgress()
	private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<View, ListenActicle>();

	public ListenFavorListAdapter(Context context, List<ListenActicle> items) {
		// Resource 0 and no backing list leave ArrayAdapter's internal storage empty, so what is
		// displayed depends only on items through the overridden getCount and getItem.
		super(context, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListenActicle getItem(int position) {
		// Out-of-range positions give null instead of throwing, and the fragment's click handler
		// checks for that null.
		if (position < 0 || position >= getCount())
			return null;
		else
			return items.get(position);
	}
	
	public void addAll(List<ListenActicle> items) {
		// Clears and refills the shared list in place, so the list owner and the ListView keep
		// seeing the same object, then notifies so the rows are redrawn.
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
	
	public View createView(int position, ViewGroup parent) {
		ListenActicle ListenActicle = items.get(position);
		// A null menu id selects the header layout; this test must match getItemViewType so that a
		// recycled view arrives with the layout its type expects.
		if (ListenActicle.getMenuId() == null)
			return LayoutInflater.from(getContext()).inflate(R.layout.listen_head_text_row, parent, false);
		else
			return LayoutInflater.from(getContext()).inflate(R.layout.listen_file_row, parent, false);
	}
	
	@Override
	public int getItemViewType(int position) {
		// -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so out-of-range positions join neither
		// recycle pool; otherwise an entry with a null menu id gives 0 and any other entry gives
		// 1.
		if (position < 0 || position >= getCount())
			return -1;
		ListenActicle ListenActicle = items.get(position);
		if (ListenActicle.getMenuId() == null)
			return 0;
		else
			return 1;
	}

	@Override
	public int getViewTypeCount() {
		// One recycle pool per layout; this must equal the number of distinct types
		// getItemViewType returns for valid positions.
		return 2;
	}
	
	class ViewHolder {
		TextView title, dateText, subtitle, categoryText, numText, downloadProgress;

		ImageView readedIcon, mainimage, downloadBtn;

		View topSeparator;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ListenActicle item = getItem(position);

		// Views are looked up once per inflated row and cached in its tag, and a recycled
		// convertView is expected to already carry its ViewHolder.
		if (convertView == null) {

			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();

			if (convertView != null) {
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				Typeface tf = ETApplication.getTypeFace();
				if (tf != null) {
					if (holder.subtitle != null)
						holder.subtitle.setTypeface(tf, Typeface.NORMAL);
					holder.title.setTypeface(tf, Typeface.NORMAL);
				}
				holder.numText = (TextView) convertView
						.findViewById(R.id.numText);
				holder.mainimage = (ImageView) convertView
						.findViewById(R.id.mainimage);
				holder.downloadBtn = (ImageView) convertView
						.findViewById(R.id.downloadBtn);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.dateText);
				holder.categoryText = (TextView) convertView
						.findViewById(R.id.category);

				holder.numText = (TextView) convertView
						.findViewById(R.id.numText);
				holder.downloadProgress = (TextView) convertView
						.findViewById(R.id.downloadProgress);

				// 关联
				convertView.setTag(holder);
			}
		}

		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Each field is null-checked because the header layout holds only some of these views.
			if (holder.subtitle != null)
				holder.subtitle.setText(TimeUtil.getTimestr(item
						.getMp3TimeComsume()));
			if (holder.title != null)
				holder.title.setText(item.getTitle());

			if (holder.dateText != null)
				holder.dateText
						.setText(TimeUtil.getDateMD(item.getCreateTime()));
			if (holder.numText != null)
				holder.numText.setText(item.getDownloadCount() + "");

			if (holder.categoryText != null && item.getTypeName() != null)
				holder.categoryText.setText(item.getTypeName());

			// A non-empty URL is bound with rounded corners of 4dp converted to pixels; every
			// other case, including a null or empty URL, goes to the plain binder.
			if (holder.mainimage != null
					&& !TextUtils.isEmpty(item.getImgUrl())) {
				String imgUrl = item.getImgUrl();

				ImageManager.bindCircleImage(holder.mainimage, imgUrl,
						DensityUtil.dip2px(getContext(), 4));
			} else {
				ImageManager.bindImage(holder.mainimage, item.getImgUrl());
			}

			// A new listener on each bind captures this row's item, so a recycled view downloads
			// the entry it currently shows.
			holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DownloadUtils.download(item, getContext());
				}
			});

			// Only rows without a local file enter tempNewsMap; because WeakHashMap holds its keys
			// weakly, a row view that is garbage-collected drops out without being removed.
			if (FileDownload.isExistFile(item.getMp3path()))
				holder.downloadBtn.setVisibility(View.GONE);
			else {
				holder.downloadBtn.setVisibility(View.VISIBLE);
				tempNewsMap.put(convertView, item);
			}
		}

		return convertView;
	}
	
	/**
	 * Looks up progress by mp3 path for each tracked row and changes that row's views directly,
	 * without calling notifyDataSetChanged.
	 */
	public void refreshProgress() {
		for (Map.Entry<View, ListenActicle> entry : tempNewsMap
				.entrySet()) {
			ListenActicle item = entry.getValue();
			int progress = DownloadMgr.getAdAppMgr().getProgress(
					item.getMp3path());
			ViewHolder holder = (ViewHolder) entry.getKey().getTag();

			// Example: progress 37 shows the percentage text and hides the button, 100 or more
			// hides both, and 0 or below hides only the text and leaves the button as getView set
			// it.
			if (progress > 0 && progress < 100) {
				holder.downloadProgress.setText("已下载：" + progress + "%");
				holder.downloadProgress.setVisibility(View.VISIBLE);
				holder.downloadBtn.setVisibility(View.GONE);
			} else if (progress >= 100) {
				holder.downloadProgress.setVisibility(View.GONE);
				holder.downloadBtn.setVisibility(View.GONE);
			} else
				holder.downloadProgress.setVisibility(View.GONE);
		}
	}
}
