/*
 * Binds each TataActicle to a row inflated from daily_index_row, and keeps the row's five views in
 * a ViewHolder stored as the view's tag so that recycled rows skip the findViewById lookups.
 * getView is the only entry point, and createView is its inflation step.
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

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.TataActicle;

import java.util.List;

/**
 * Rows of daily articles: cover, title, subtitle, type name and view count. The list passed in is
 * the adapter's own storage, so a screen may change that list and notify, or call addAll.
 */
public class DailyIndexAdapter extends ArrayAdapter<TataActicle> {

	public DailyIndexAdapter(Context ctx, List<TataActicle> items) {
		// The row layout comes from createView rather than from ArrayAdapter, so no resource id is
		// passed.
		super(ctx, 0, items);
	}

	public View createView(int position, ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.daily_index_row, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row gets a holder; a recycled convertView already carries one in
		// its tag, and the cast below depends on that.
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			viewHolder.category = (TextView) convertView.findViewById(R.id.category);
			viewHolder.numText = (TextView) convertView.findViewById(R.id.numText);
			viewHolder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
			convertView.setTag(viewHolder);
		}

		TataActicle item = getItem(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.title.setText(item.getTitle());
		viewHolder.subtitle.setText(item.getSubtitle() == null ? "" : item.getSubtitle());
		viewHolder.category.setText(item.getTypeName() == null ? "" : item.getTypeName());
		// A view count of 12 is shown as "12次收听".
		viewHolder.numText.setText(item.getViewTimes() + "次收听");
		// A non-empty URL gets the rounded, center-cropped binding, with 4dp of corner converted
		// to pixels and a factor of 1.25; an empty or null URL goes to the plain bindImage
		// instead.
		if (!TextUtils.isEmpty(item.getImgUrl())) {
			ImageManager.bindCircleImageCenterCrop(viewHolder.mainimage, item.getImgUrl(),
					DensityUtil.dip2px(getContext(), 4.0f), 1.25f);
		} else {
			ImageManager.bindImage(viewHolder.mainimage, item.getImgUrl());
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView subtitle;
		TextView category;
		TextView numText;
		ImageView mainimage;
	}
}
