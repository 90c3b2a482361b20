/*
 * List adapter for course menu rows, backed by a list that the caller supplies and that is kept by
 * reference, so changes made on either side are what the adapter shows after notifyDataSetChanged.
 * getCount, getItem and getView read that list directly instead of ArrayAdapter's own storage, and
 * clear() empties it.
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

import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.TataActicle;

import java.util.List;

public class TataCourseListAdapter extends ArrayAdapter<TataActicle> {

    public String keyword;

    List<TataActicle> items;

    public TataCourseListAdapter(Context ctx, List<TataActicle> items) {
        // The resource id 0 is never used, because getView inflates its own layout.
        super(ctx, 0);
        this.items = items;
    }

    /**
     * Single row type: every position reports type 0, matching the count of 1 from
     * getViewTypeCount.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public TataActicle getItem(int position) {
        // There is no range check here, unlike TipAdapter.getItem, so an out-of-range position
        // makes List.get throw IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public View createView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.course_menu_row, parent, false);

        return view;
    }

    /**
     * Appends to the end of the list; it notifies even when the argument is null.
     */
    public void updateTailNews(List<TataActicle> tingLiInfos) {
        if (tingLiInfos != null) {
            items.addAll(tingLiInfos);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Prepends at index 0, keeping the new items' order; it notifies only when a list was given.
     */
    public void addNews(List<TataActicle> tingLiInfos) {
        if (tingLiInfos != null) {
            items.addAll(0, tingLiInfos);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row has its views looked up once and cached in a ViewHolder tag; recycled rows
        // skip the lookups.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.author = (TextView) convertView
                        .findViewById(R.id.author);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subtitle = (TextView) convertView
                        .findViewById(R.id.subtitle);
                holder.mainimage = (ImageView) convertView
                        .findViewById(R.id.mainimage);

                holder.saveBtn = (ImageView) convertView.findViewById(R.id.saveBtn);
                convertView.setTag(holder);
            }
        }

        TataActicle item = items.get(position);

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            String title = item.getTitle();

            if (holder.author != null) {
                String from = "";
                // A null or empty type name is shown as an empty string, so a recycled row never
                // keeps the previous row's label.
                if (!TextUtils.isEmpty(item.getTypeName())) {
                    from = item.getTypeName();
                }
                holder.author.setText(from);
            }

            if (holder.title != null) {
                holder.title.setText(title);
            }

            if (holder.subtitle != null) {
                // Shows the course count followed by a fixed suffix; for example, 12 becomes "12"
                // plus the suffix.
                holder.subtitle.setText(item.getNum() + "个课程");
            }


            if (holder.mainimage != null) {
                ImageManager.bindImage(holder.mainimage, item.getImgUrl());
            }

        }

        return convertView;
    }

    @Override
    public void clear() {
        // Clears the shared list without notifying, so callers must call notifyDataSetChanged
        // themselves.
        items.clear();
    }

    class ViewHolder {
        TextView author;
        TextView title;
        TextView subtitle;
        ImageView mainimage, saveBtn;
    }
}
