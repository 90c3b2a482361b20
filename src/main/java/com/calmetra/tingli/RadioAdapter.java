/*
 * List adapter for radio stations that keeps its own list instead of ArrayAdapter's, overriding
 * getCount, getItem and clear to use it. Rows with no category inflate a header layout (view type
 * 0) and the others a station layout (view type 1), so createView and getItemViewType must agree
 * for recycled views to match. addAll replaces the contents, filtered by name when AdMgr's index
 * list is empty. getView fills a ViewHolder whose fields may be null because the two layouts hold
 * different views.
 */
package com.calmetra.tingli;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.Radio;

import java.util.List;

public class RadioAdapter<T> extends ArrayAdapter<Radio> {

	/**
	 * The list passed to the constructor is used directly, so addAll and clear modify the caller's
	 * list too.
	 */
	private List<Radio> items;

	public RadioAdapter(Context context, List<Radio> items) {
		// No list is given to ArrayAdapter; every count and lookup goes through items.
		super(context, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Radio getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		return items.get(position);
	}

	public View createView(int position, ViewGroup parent) {
		Radio item = items.get(position);
		if (item.getCategory() == null)
			return LayoutInflater.from(getContext()).inflate(
					R.layout.radio_head_row, parent, false);
		else
			return LayoutInflater.from(getContext()).inflate(
					R.layout.radio_file_simple_row, parent, false);
	}

	@Override
	public int getItemViewType(int position) {
		if (position < 0 || position >= getCount()) {
			// Out-of-range positions get -1, the value Adapter reserves for views that are not
			// recycled.
			return -1;
		}
		Radio item = items.get(position);

		if (item.getCategory() == null)
			return 0;
		else
			return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Clears first, then refills. With an empty AdMgr index list only names containing "CRI" or
	 * "北京" are kept: from "CRI News", "北京交通" and "Music" the first two remain.
	 */
	public void addAll(List<Radio> list) {
		items.clear();
		if(AdMgr.getAdMgr().getYingWenIndexPos().size() >0 ) {
			items.addAll(list);			
		}
		else {
			for( Radio radio : list ) {
				if( radio.getName().contains("CRI") || radio.getName().contains("北京")) {
					items.add(radio);
				}
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Radio item = getItem(position);
		ViewHolder holder;

		// A view is inflated and its holder built only once; reused views carry the holder in
		// their tag.
		if (convertView == null) {
			convertView = createView(position, parent);

			holder = new ViewHolder();
			if (convertView != null) {
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.numText = (TextView) convertView.findViewById(R.id.numText);
				holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
				holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
				convertView.setTag(holder);
			}
		}

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();

			// Each field is checked because the header and station layouts do not both contain
			// every view.
			if (holder.title != null) {
				holder.title.setText(item.getName());
			}

			if (holder.subtitle != null) {
				holder.subtitle.setText(item.getRemark());
			}

			if (holder.dateText != null) {
				holder.dateText.setText(TimeUtil.getDateMD(item.getCreateTime()));
			}

			if (holder.mainimage != null) {
				// With an empty image URL the image is cleared, so a recycled row does not keep
				// its previous image.
				if (!TextUtils.isEmpty(item.getImgUrl())) {
					// Loads a round, centre-cropped image sized to 60dp converted to pixels.
					ImageManager.bindCircleImageCenterCrop(holder.mainimage,
							item.getImgUrl(), DensityUtil.dip2px(getContext(), 60.0f), 1.0f);
				} else {
					ImageManager.bindImage(holder.mainimage, item.getImgUrl());
				}
			}
		}

		return convertView;
	}

	public String getViewTimeStr(int viewTimes) {
		return viewTimes + "次收听";
	}

	@Override
	public void clear() {
		// Unlike addAll, this does not call notifyDataSetChanged.
		items.clear();
	}

	class ViewHolder {
		TextView dateText;
		TextView title;
		TextView subtitle;
		ImageView mainimage;
		ImageView readedIcon;
		TextView numText;
		View topSeparator;
	}
}
