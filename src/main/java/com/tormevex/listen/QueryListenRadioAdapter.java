/*
 * Adapter that shows search results as rows of title, duration, category and a rounded cover
 * image. It serves its own list instead of the ArrayAdapter storage, so getCount, getItem and
 * addAll all work on that list, and the base class is given no items. getView inflates a row only
 * when no recycled view is passed in, caches the row's child views in a ViewHolder tag, and then
 * fills them from the article at that position.
 */
package com.tormevex.listen;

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
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class QueryListenRadioAdapter extends ArrayAdapter<ListenActicle> {

    /**
     * The list passed to the constructor is kept by reference, and addAll changes it in place.
     */
    private List<ListenActicle> items;

    public QueryListenRadioAdapter(Context context, List<ListenActicle> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenActicle getItem(int i) {
        // Out-of-range indexes, including negative ones from header offsets, return null instead
        // of throwing.
        return (i >= 0 && i < getCount()) ? (ListenActicle) items.get(i) : null;
    }

    /**
     * Replaces the contents rather than appending: the old rows are cleared first, then the list
     * is told to redraw.
     */
    public void addAll(List<ListenActicle> subBooks) {
        items.clear();
        items.addAll(subBooks);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.listen_query_listen_row, parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions get -1, the value the framework treats as a view type to ignore
        // when recycling.
        if (!(position >= 0 && position < getCount())) {
            return -1;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListenActicle subBook = getItem(position);
        View view = convertView;
        if (view == null) {

            view = createView(position, parent);

            ViewHolder holder = new ViewHolder();

            if (view != null) {
                holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.category = (TextView) view.findViewById(R.id.category);

                // The app-wide typeface, when one is set, is applied to title and subtitle once
                // per inflated row, not on each rebind.
                Typeface type = ETApplication.getTypeFace();
                if (type != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(type, Typeface.NORMAL);
                    }
                    holder.title.setTypeface(type, Typeface.NORMAL);
                }

                holder.mainimage = (ImageView) view.findViewById(R.id.mainimage);

                view.setTag(holder);
            }
        }

        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder.title != null) holder.title.setText(subBook.getTitle());
            if (holder.subtitle != null) {
                // The MP3 duration value is formatted by TimeUtil into the subtitle text.
                holder.subtitle.setText(TimeUtil.getTimestr(subBook.getMp3TimeComsume()));
            }
            if (holder.category != null) {
                holder.category.setText(subBook.getTypeName());
            }

            // With an image view and a non-empty URL, the cover is drawn with corners rounded by 4
            // dp converted to pixels. Otherwise the else branch binds the URL as a plain image,
            // even when the URL is empty.
            if (holder.mainimage != null && !TextUtils.isEmpty(subBook.getImgUrl())) {
                ImageManager.bindCircleImage(holder.mainimage, subBook.getImgUrl(), DensityUtil.dip2px(getContext(), 4.0F));
            } else {
                ImageManager.bindImage(holder.mainimage, subBook.getImgUrl());
            }

        }

        return view;
    }

    class ViewHolder {
        /**
         * Only subtitle, title, category and mainimage are assigned in getView; the other fields
         * stay null.
         */
        ImageView downloadBtn;
        TextView subtitle;
        TextView dateText;
        TextView category;
        TextView title;
        ImageView mainimage;
        TextView downloadProgress;
        View topSeparator;
        ImageView readedIcon;
        TextView numText;
    }
}
