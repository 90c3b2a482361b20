/*
 * Supplies the search result rows. It keeps its own article list apart from ArrayAdapter's
 * internal storage and overrides getCount and getItem to read that list. clearAll empties it,
 * updateTailNews appends a page, addAll replaces the contents, and each calls
 * notifyDataSetChanged. getView inflates a row only when no recycled view is passed, caches its
 * child views in a ViewHolder tag, and fills title, formatted duration, type name and image on
 * every call.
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

public class QueryListenAdapter extends ArrayAdapter<ListenActicle> {
    private List<ListenActicle> items;

    /**
     * Passes no list to the superclass and keeps the caller's list by reference, so clearAll and
     * updateTailNews change that same list.
     */
    public QueryListenAdapter(Context context, List<ListenActicle> list) {
        super(context, 0);
        items = list;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * No bounds check here; the index is passed straight to the backing list.
     */
    public ListenActicle getItem(int index) {
        return items.get(index);
    }

    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
    }

    public void updateTailNews(List<ListenActicle> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(List<ListenActicle> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public View createView(int postion, final ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.listen_query_listen_row, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListenActicle item = getItem(position);

        // Inflation, view lookup and typeface setup happen only for a new row; recycled rows reuse
        // the tagged holder and keep their typeface.
        if (convertView == null) {
            convertView = createView(position, parent);

            final ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);

                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);

                Typeface typeFace = ETApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    }

                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

                convertView.setTag(holder);
            }

        }

        if (convertView != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.title != null) {
                holder.title.setText(item.getTitle());
            }

            if (holder.subtitle != null) {
                holder.subtitle.setText(TimeUtil.getTimestr(item.getMp3TimeComsume()));
            }

            if (holder.category != null) {
                holder.category.setText(item.getTypeName());
            }

            // With an image URL the image is bound with rounded corners of 4dp converted to
            // pixels, passing 1.33f as given; otherwise bindImage is called with the item's URL.
            if (holder.mainimage != null && !TextUtils.isEmpty(item.getImgUrl())) {
                int dp = DensityUtil.dip2px(getContext(), 4);
                ImageManager.bindCircleImageCenterCrop(holder.mainimage, item.getImgUrl(), dp, 1.33f);
            } else {
                ImageManager.bindImage(holder.mainimage, item.getImgUrl());
            }
        }

        return convertView;
    }

    /**
     * Caches a row's child views between getView calls; getView assigns only title, subtitle,
     * category and mainimage.
     */
    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView dateText;
        TextView category;
        TextView numText;
        TextView downloadProgress;
        View topSeparator;
        ImageView readedIcon;
        ImageView downloadBtn;
        ImageView mainimage;
    }
}
