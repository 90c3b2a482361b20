/*
 * Shows past search words in a grid, one title per cell, reading straight from the list passed to
 * the constructor instead of from ArrayAdapter's own store. The list is shared, so the caller
 * edits it directly.
 */
package com.tormevex.listen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Grid of past search words over the caller's list; changes show after notifyDataSetChanged.
 */
public class HistoryWordAdapter<T> extends ArrayAdapter<String> {

    List<String> items;

    public HistoryWordAdapter(Context context, List<String> items) {
        // No list is passed to super, which leaves ArrayAdapter's own store empty; getCount and
        // getItem are overridden to read items instead.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        // Out-of-range positions return null instead of throwing.
        if (index >= 0 && index < getCount()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; only its title text is set again.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listen_query_hotword_row, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(getItem(position));
        return convertView;
    }
}
