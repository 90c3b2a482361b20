/*
 * Backs a ListView with FollowRead rows, filling the content text and a source line for each. The
 * adapter holds the caller's list, not a copy, so its edit methods change that list in place.
 * addAll and addAllAtHead refresh the view themselves, while clear and remove leave the refresh to
 * the caller.
 */
package com.tormevex.readfollow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevex.base.util.EToolUtils;

import java.util.List;

/**
 * Rows of follow-read items: the text and where it comes from. It changes the list it was given,
 * so the screen's list and the rows stay the same.
 */
public class FollowReadIndexAdapter extends BaseAdapter {

    private final Context context;
    private final List<FollowRead> list;

    public FollowReadIndexAdapter(Context context, List<FollowRead> list) {
        this.context = context;
        this.list = list;
    }

    public void clear() {
        list.clear();
    }

    public void addAll(List<FollowRead> datas) {
        list.addAll(datas);
        notifyDataSetChanged();
    }

    public void addAllAtHead(List<FollowRead> datas) {
        list.addAll(0, datas);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position >= 0 && position < list.size()) {
            list.remove(position);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are removed or added at the head.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the ListView offers no view to reuse; recycled rows just
            // get new texts.
            convertView = LayoutInflater.from(context).inflate(R.layout.followread_index_row, parent, false);
        }
        FollowRead followRead = list.get(position);
        ((TextView) convertView.findViewById(R.id.contentText)).setText(followRead.getContent());
        // The source line is the label getTypeLabel gives for the source, then two spaces and the
        // title when there is one. Without a title, only the label shows.
        String from = EToolUtils.getTypeLabel(followRead.getSource());
        if (followRead.getFromTitle() != null) {
            from = from + "  " + followRead.getFromTitle();
        }
        ((TextView) convertView.findViewById(R.id.source)).setText(from);
        return convertView;
    }
}
