/*
 * Shows FollowRead items as numbered rows, inflating listenline_course_item_row and caching its
 * title view in a ViewHolder. The adapter works on the list given to its constructor rather than
 * ArrayAdapter's own storage, so getCount, getItem and addAll all go through that list.
 */
package com.tormevex.listenline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.readfollow.FollowRead;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseListenLineAdapter extends ArrayAdapter<FollowRead> {
    private List<FollowRead> items;

    Map<String, String> categoryLabelMap = new HashMap<String, String>();

    public CourseListenLineAdapter(Context c, List<FollowRead> items) {
        // Passes a resource id of 0 because getView inflates its own row layout.
        super(c, 0);
        this.items = items;

        categoryLabelMap.put("listen", "我的听力");
        categoryLabelMap.put("baike", "我的百科");
        categoryLabelMap.put("read", "我的阅读");
        categoryLabelMap.put("radio", "我的电台");
        categoryLabelMap.put("book", "我的图书");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FollowRead getItem(int pos) {
        if (pos >= 0 && pos < getCount())
            return items.get(pos);
        return null;
    }

    /**
     * Clears and refills the constructor's list in place, so the same list object held elsewhere
     * also changes, then refreshes the bound views.
     */
    public void addAll(List<FollowRead> courses) {
        items.clear();
        items.addAll(courses);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.listenline_course_item_row, parent, false);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItem(position);
        // A new row gets a ViewHolder as its tag; a recycled row reuses the one it already has.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }

        }

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.title != null) {
                // Row text counts from 1 and depends only on the position, not the item. For
                // example, position 0 shows "句子1".
                holder.title.setText("句子" + (position + 1));
            }

        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
    }
}
