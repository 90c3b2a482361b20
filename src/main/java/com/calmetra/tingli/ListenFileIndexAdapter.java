/*
 * Lists listen articles using two row layouts: header text rows for items with no menuId and full
 * article rows for the rest. Each article row shows title, duration, date, download count,
 * category, a rounded image and a download button. Rows whose mp3 file is not yet on disk are kept
 * in a weak map from row view to article. refreshProgress walks that map to show each download's
 * percentage without rebinding the list. The weak keys let discarded row views drop out of the map
 * on their own.
 */
package com.calmetra.tingli;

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
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.listen.DownloadMgr;
import com.tormevex.listen.DownloadUtils;
import com.tormevex.listen.FileDownload;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ListenFileIndexAdapter extends ArrayAdapter<ListenActicle> {
	private List<ListenActicle> items;
	/**
	 * Because put replaces the value, a recycled view maps only to the article it shows now.
	 */
	private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<View, ListenActicle>();

	/**
	 * Refills the list passed to the constructor, so it must not be given that same list, which
	 * clear would empty first.
	 */
	public void addAll(List<ListenActicle> items){
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
	
	public ListenFileIndexAdapter(Context ctx, List<ListenActicle> items) {
		super(ctx, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListenActicle getItem(int position) {
		// Returns null instead of throwing for a position outside the list.
		if (position < 0 || position >= getCount())
			return null;
		return items.get(position);
	}

	/**
	 * The layout must match getItemViewType, so a recycled convertView always carries the layout
	 * its position expects.
	 */
	public View createView(int position, ViewGroup parent) {
		ListenActicle item = items.get(position);
		if (item.getMenuId()==null) {
			return LayoutInflater.from(getContext()).inflate(R.layout.listen_head_text_row, parent, false);
		} else {
			return LayoutInflater.from(getContext()).inflate(R.layout.tingli_listen_index_row, parent, false);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The value -1 is ListView's ignore type, so such a view is not recycled.
		if (position < 0 || position >= getCount())
			return -1;
		ListenActicle item = items.get(position);
		if (item.getMenuId() == null)
			return 0;
		else
			return 1;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, 0 for header rows and 1 for article rows, as getItemViewType returns.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListenActicle item = getItem(position);
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder viewHolder = new ViewHolder();

			if (convertView != null) {
				viewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				// The typeface is applied only when the view is created, since the holder and its
				// views are reused.
				Typeface tf = ETApplication.getTypeFace();
				if (tf != null) {
					if (viewHolder.subtitle != null)
						viewHolder.subtitle.setTypeface(tf, Typeface.NORMAL);
					viewHolder.title.setTypeface(tf, Typeface.NORMAL);
				}
				viewHolder.numText = (TextView) convertView.findViewById(R.id.numText);

				viewHolder.category = (TextView) convertView.findViewById(R.id.category);

				viewHolder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
				viewHolder.downloadBtn = (ImageView) convertView.findViewById(R.id.downloadBtn);

				viewHolder.dateText = (TextView) convertView.findViewById(R.id.dateText);
				viewHolder.numText = (TextView) convertView.findViewById(R.id.numText);
				viewHolder.downloadProgress = (TextView) convertView.findViewById(R.id.downloadProgress);

				convertView.setTag(viewHolder);

			}

		}

		if (convertView != null) {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			{
				if (viewHolder.subtitle != null)
					viewHolder.subtitle.setText(TimeUtil.getTimestr(item.getMp3TimeComsume()));
			}
			{
				if (viewHolder.title != null) {
					viewHolder.title.setText(item.getTitle());
				}
			}
			{
				if (viewHolder.dateText != null) {
					viewHolder.dateText.setText(TimeUtil.getDateMD(item.getCreateTime()));
				}
			}
			{
				if (viewHolder.numText != null) {
					// Adding an empty string makes the count text, because setText with an int
					// would be read as a resource id.
					viewHolder.numText.setText(item.getDownloadCount() + "");
				}
			}
			{
				if (viewHolder.category != null) {

					viewHolder.category.setText(item.getTypeName());
				}
			}

			{
				if (viewHolder.mainimage != null) {
					// Without a URL the image is cleared, so a recycled view does not keep the
					// previous picture.
					if (!TextUtils.isEmpty(item.getImgUrl())) {
						ImageManager.bindCircleImageCenterCrop(viewHolder.mainimage, item.getImgUrl(),
								com.tormevex.base.util.DensityUtil.dip2px(getContext(), 4.0f), 1.25f);
					} else {
						ImageManager.bindImage(viewHolder.mainimage, item.getImgUrl());
					}
				}
			}

			// The listener is replaced on each bind so the download uses the current item.
			viewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DownloadUtils.download(item, getContext());
				}
			});

			// only views still offering a download are tracked for progress updates
			if (FileDownload.isExistFile(item.getMp3path())) {
				// Once the file exists the view leaves tracking, so refreshProgress no longer
				// changes it.
				viewHolder.downloadBtn.setVisibility(View.GONE);
				tempNewsMap.remove(convertView);
			} else {
				viewHolder.downloadBtn.setVisibility(View.VISIBLE);
				tempNewsMap.put(convertView, item);
			}
		}

		return convertView;
	}

	/**
	 * For each tracked view, progress from 1 to 99 shows text such as "已下载：42%" and hides the
	 * button; 100 or more hides both; 0 or below hides only the text and leaves the button as
	 * bound.
	 */
	public void refreshProgress() {
		for (Map.Entry<View, ListenActicle> entry : tempNewsMap.entrySet()) {
			ListenActicle acticle = entry.getValue();
			int progress = DownloadMgr.getAdAppMgr().getProgress(acticle.getMp3path());
			// The holder comes from the tag set when the view was first inflated.
			ViewHolder viewHolder = (ViewHolder) entry.getKey().getTag();
			if (progress > 0 && progress < 100) {
				viewHolder.downloadProgress.setText("已下载：" + progress + "%");
				viewHolder.downloadProgress.setVisibility(View.VISIBLE);
				viewHolder.downloadBtn.setVisibility(View.GONE);
			} else if (progress >= 100) {
				viewHolder.downloadProgress.setVisibility(View.GONE);
				viewHolder.downloadBtn.setVisibility(View.GONE);
			} else {
				viewHolder.downloadProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Views a layout lacks stay null, which is why getView checks most of these fields before use.
	 */
	class ViewHolder {
		TextView title;
		TextView subtitle;
		TextView category;
		View topSeparator;
		ImageView mainimage;
		ImageView readedIcon;
		ImageView downloadBtn;
		TextView dateText;
		TextView numText;
		TextView downloadProgress;
	}

}
