/*
 * Topic list adapter with the same ViewHolder recycling as TopicAdapter, but it inflates
 * listen_radio_new_topic_row. It shows the title unchanged and loads the image through
 * ImageManager.bindCircleImage with a 2dp radius. Counts and items come from the list given to the
 * constructor, not from ArrayAdapter's own storage.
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

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;

import java.util.List;

/**
 * 话题列表
 */
public class TopicNewAdapter<T> extends ArrayAdapter<Topic> {

    List<Topic> items;

    public TopicNewAdapter(Context context, List<Topic> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Topic getItem(int position) {
        // Positions outside 0 to count-1 return null instead of throwing, so with three topics
        // position 3 gives null.
        if (position < 0 || position >= getCount()) return null;
        return items.get(position);
    }

    @SuppressLint("InflateParams")
    public View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(
                R.layout.listen_radio_new_topic_row, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
            // A holder is made only for freshly inflated rows; recycled rows already carry theirs
            // in the tag.
            ViewHolder vh = new ViewHolder();
            if (convertView != null) {
                vh.title = (TextView) convertView.findViewById(R.id.title);
                vh.mainimage = (ImageView) convertView
                        .findViewById(R.id.mainimage);
                convertView.setTag(vh);
            }
        }
        Topic c = getItem(position);
        if (convertView != null) {
            // The tag always holds the ViewHolder set when this row was first inflated.
            ViewHolder vh2 = (ViewHolder) convertView.getTag();
            String word = c.getTitle();
            // The title is shown as is, without the "#" prefix that TopicAdapter adds.
            vh2.title.setText(word);

            if (vh2.mainimage != null) {
                // Converted on each bind, so the radius follows the current screen density.
                int conner = DensityUtil.dip2px(getContext(), 2);
                ImageManager.bindCircleImage(vh2.mainimage, c.getImgUrl(), conner);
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
