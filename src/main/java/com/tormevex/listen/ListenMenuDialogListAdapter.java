/*
 * Backs the popup's article list with its own list rather than ArrayAdapter's storage, so
 * getCount, getItem and addAll all work on that list. getView inflates the row layout and fills a
 * ViewHolder once per new row. On every bind it shows the title and a formatted duration, and
 * gives the article passed at construction a green title and a visible play icon.
 */
package com.tormevex.listen;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class ListenMenuDialogListAdapter extends ArrayAdapter<ListenActicle> {
    private List<ListenActicle> items;
    private ListenActicle listenActicle;

    public ListenMenuDialogListAdapter(Context context, List<ListenActicle> items, ListenActicle listenActicle) {
        // The superclass gets no items; every count and lookup goes through items instead.
        super(context, 0);
        this.items = items;
        this.listenActicle = listenActicle;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenActicle getItem(int position) {
        // Out-of-range positions return null instead of throwing, which lets the popup ignore a
        // tap on a header row at index -1.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Replaces the rows instead of appending, so loading the same menu twice leaves one copy; only
     * the elements of data are copied in, and the data list itself is not kept.
     */
    public void addAll(List<ListenActicle> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Both branches inflate the same layout; the split follows getItemViewType, which keeps rows
     * with and without a menu id in separate recycle pools.
     */
    public View createView(int position, ViewGroup parent) {
        ListenActicle listenActicle = (ListenActicle) items.get(position);
        View v = null;
        if (listenActicle.getMenuId() == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.listen_menu_dialog_list_row, parent, false);
        } else {
            v = LayoutInflater.from(getContext()).inflate(R.layout.listen_menu_dialog_list_row, parent, false);
        }
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        } else {
            ListenActicle listenActicle = (ListenActicle) items.get(position);
            // Gives 0 for rows without a menu id and 1 otherwise; every value returned for a valid
            // position must stay below getViewTypeCount, which is 2.
            if (listenActicle.getMenuId() == null) return 0;
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ListenActicle listenActicle = (ListenActicle) getItem(position);
        if (view == null) {
            view = createView(position, parent);
            ViewHolder viewHolder = new ViewHolder();
            if (view != null) {
                viewHolder.subtitle = (TextView) view.findViewById(R.id.subtitle);
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                Typeface tf = ETApplication.getTypeFace();
                if (tf != null) {
                    if (viewHolder.subtitle != null)
                        viewHolder.subtitle.setTypeface(tf, Typeface.NORMAL);
                    viewHolder.title.setTypeface(tf, Typeface.NORMAL);
                }
                viewHolder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
                viewHolder.icon = view.findViewById(R.id.icon);//播放图标
                view.setTag(viewHolder);
            }
        }

        if (view != null) {
            final ViewHolder vh = (ViewHolder) view.getTag();
            if (vh.subtitle != null) {
                vh.subtitle.setText(TimeUtil.getTimestr(listenActicle.getMp3TimeComsume()));
            }

            if (vh.title != null) {
                vh.title.setText(listenActicle.getTitle());
                // Colour and icon are reset on every bind because a recycled row may have been the
                // highlighted one; the check below then highlights only the matching article.
                vh.title.setTextColor(0xff6d6d6d);
                vh.icon.setVisibility(View.GONE);
            }

            // Matching is by id value against the article fixed at construction; a null current id
            // highlights nothing.
            if (this.listenActicle != null) {
                Long currentPlayId = this.listenActicle.getId();
                Long aid = listenActicle.getId();
                if (currentPlayId != null && currentPlayId.equals(aid)) {
                    vh.title.setTextColor(0xFF30C50F);
                    vh.icon.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView mainimage;
        ImageView icon;
    }
}
