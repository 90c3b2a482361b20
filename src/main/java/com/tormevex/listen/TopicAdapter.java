/*
 * Shows topics, inflating each row from listen_radio_topic_row, prefixing the title with "#" and
 * loading the image from the topic's URL. Rows are recycled through a ViewHolder kept in the
 * view's tag, so findViewById runs only when a row is first inflated. The superclass holds no
 * data, so ArrayAdapter's add and remove do not change what is shown.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;

import java.util.List;

/**
 * Topic grid over the items list it is given; getCount and getItem read that list.
 */
public class TopicAdapter<T> extends ArrayAdapter<Topic> {

	List<Topic> items;

	public TopicAdapter(Context context, List<Topic> items) {
		// Layout id 0 is passed because getView inflates its own layout through createView.
		super(context, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		// The count comes straight from the list passed in, so that list must be non-null.
		return items.size();
	}

	@Override
	public Topic getItem(int position) {
		return items.get(position);
	}

	@SuppressLint("InflateParams")
	public View createView(int position, ViewGroup parent) {
		// attachToRoot is false so the parent list attaches the row itself.
		return LayoutInflater.from(getContext()).inflate(
				R.layout.listen_radio_topic_row, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder vh = new ViewHolder();
			if (convertView != null) {
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.mainimage = (ImageView) convertView
						.findViewById(R.id.mainimage);
				vh.bgPanel = convertView.findViewById(R.id.bgpanel);
				convertView.setTag(vh);
			}
		}
		Topic c = getItem(position);
		if (convertView != null) {
			ViewHolder vh2 = (ViewHolder) convertView.getTag();
			String word = c.getTitle();
			// A title "news" is shown as "#news".
			vh2.title.setText("#" + word);

			if (vh2.mainimage != null) {
				ImageManager.bindImage(vh2.mainimage, c.getImgUrl());
			}

		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView label1;
		TextView label2;
		ImageView mainimage;
		View bgPanel;
	}

}
