/*
 * Shows KeywordItem entries as rows of one layout, each with a single text view for the item's
 * category. The adapter keeps its own list instead of using ArrayAdapter's internal storage, so
 * getCount and getItem both read that list. getView inflates a row once and caches its TextView in
 * a ViewHolder tag for reuse.
 */
package com.tormevex.listen;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class BookHotwordAdapter<T> extends ArrayAdapter<KeywordItem> {

	List<KeywordItem> items;
	
	public BookHotwordAdapter(Context context, List<KeywordItem> items) {
		// A resource id of 0 is passed because the overridden getView inflates rows itself and
		// never uses the superclass's layout.
		super(context, 0);
		// Only the reference is stored, so changes the caller makes to the list later show up
		// after notifyDataSetChanged.
		this.items = items;
	}

	@Override
	public KeywordItem getItem(int index) {
		if (index >= 0 && index < getCount()) {
			return items.get(index);
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public View createView(int position, ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.listen_query_hotword_row, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {

				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			}
		}

		KeywordItem a = getItem(position);
		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();

			String title = a.getCategory();

			if (holder.title != null) {
				if (!TextUtils.isEmpty(title)) {
					holder.title.setText(title);
					holder.title.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE, rather than GONE, keeps the text view's space, so rows with and
					// without a category keep the same layout.
					holder.title.setVisibility(View.INVISIBLE);
				}
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView title;
	}

}
