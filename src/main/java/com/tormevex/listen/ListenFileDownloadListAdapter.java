/*
 * Adapts a list of ListenActicle entries for a download list, inflating a header text row for
 * entries with no menu id and a file row otherwise. getCount, getItem and addAll work on the list
 * passed to the constructor, which is held by reference, and not on ArrayAdapter's own storage.
 * Rows bound while their mp3 file is absent are remembered in a weak-keyed map. refreshProgress
 * reads each remembered row's progress from DownloadMgr and either shows a percentage or hides the
 * download button.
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

public class ListenFileDownloadListAdapter extends
		ArrayAdapter<ListenActicle> {
	private List<ListenActicle> items;

	// rows whose file is not downloaded yet, updated by refreshProgress()
	private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<View, ListenActicle>();

	public ListenFileDownloadListAdapter(Context context,
			List<ListenActicle> items) {
		// Resource 0 and no backing list mean that ArrayAdapter's internal storage stays empty,
		// and rows come only from items.
		super(context, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListenActicle getItem(int position) {
		// Gives null for out-of-range positions instead of throwing.
		if (position < 0 || position >= getCount())
			return null;
		else
			return items.get(position);
	}
	
	public void addAll(List<ListenActicle> items) {
		// Refills the caller's list in place so that both sides keep sharing one object, then
		// triggers a redraw.
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
	
	public View createView(int position, ViewGroup parent) {
		ListenActicle ListenActicle = items.get(position);
		// A null menu id picks the header layout; this must agree with getItemViewType so recycled
		// views fit their type.
		if (ListenActicle.getMenuId() == null)
			return LayoutInflater.from(getContext()).inflate(R.layout.listen_head_text_row, parent, false);
		else
			return LayoutInflater.from(getContext()).inflate(R.layout.listen_file_row, parent, false);
	}
	
	@Override
	public int getItemViewType(int position) {
		// -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, keeping out-of-range positions out of both
		// pools; a null entry counts as a header, so a position holding null returns 0.
		if (position < 0 || position >= getCount())
			return -1;
		ListenActicle ListenActicle = items.get(position);
		if (ListenActicle == null || ListenActicle.getMenuId() == null)
			return 0;
		else
			return 1;
	}

	@Override
	public int getViewTypeCount() {
		// One recycle pool per layout, matching the two valid values from getItemViewType.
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
		// convertView is assumed to already carry its holder.
		if (convertView == null) {

			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();

			if (convertView != null) {
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				// Header rows may lack a subtitle, which is why only it is null-checked before the
				// typeface is applied.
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
			// Fields are null-checked because the header layout holds only part of these views.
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

			// A non-empty URL is bound center-cropped with 4dp rounded corners converted to
			// pixels, plus a fixed factor passed straight to ImageManager; every other case goes
			// to the plain binder.
			if (holder.mainimage != null
					&& !TextUtils.isEmpty(item.getImgUrl())) {
				String imgUrl = item.getImgUrl();

				ImageManager.bindCircleImageCenterCrop(holder.mainimage, imgUrl,
						DensityUtil.dip2px(getContext(), 4),1.43f);
			} else {
				ImageManager.bindImage(holder.mainimage, item.getImgUrl());
			}

			// The listener is rebuilt on each bind so that it captures the item this row shows
			// now.
			holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DownloadUtils.download(item, getContext());
				}
			});

			// Rows lacking a local file are tracked for polling; weak keys let collected row views
			// leave the map on their own.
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
	 * For each tracked row, fetches progress by mp3 path and edits that row's views directly,
	 * without notifyDataSetChanged.
	 */
	public void refreshProgress() {
		for (Map.Entry<View, ListenActicle> entry : tempNewsMap
				.entrySet()) {
			ListenActicle item = entry.getValue();
			int progress = DownloadMgr.getAdAppMgr().getProgress(
					item.getMp3path());
			ViewHolder holder = (ViewHolder) entry.getKey().getTag();

			// Example: progress 64 shows the percentage text and hides the button, 100 or more
			// hides both, and 0 or below hides only the text.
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
