/*
 * Binds TataApp entries to list rows. The adapter keeps its own list rather than ArrayAdapter's
 * storage, so count, lookup and replacement all go through items, and the super constructor gets
 * no resource because rows are inflated in createView. A row view is set up once with a ViewHolder
 * for title, subtitle and image, and every bind, including on recycled views, sets text and image
 * from the entry at that position.
 */
package com.tormevex.app;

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

import java.util.List;

public class TataAppAdapter extends ArrayAdapter<TataApp> {

    private List<TataApp> items;

    int corner = 4;

    public TataAppAdapter(Context context, List<TataApp> items) {
        super(context, 0);
        // The caller's list is kept, not copied, and addAll changes it in place.
        this.items = items;
        // Corner radius for row images: 4 dp converted to pixels for the screen density.
        corner = DensityUtil.dip2px(context, 4);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null instead of throwing for a position outside 0..count-1; the activity's click
     * handler checks for that.
     */
    public TataApp getItem(int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    /**
     * Replaces rather than appends: an empty list empties the adapter. The argument must not be
     * null, since ArrayList.addAll throws on null.
     */
    public void addAll(List<TataApp> entityAdvices) {
        items.clear();
        items.addAll(entityAdvices);
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView subtitle;
        TextView title;
        ImageView mainimage;
        TextView numText;
        TextView dateText;
        View topSeparator;
        ImageView readedIcon;
        ImageView downloadBtn;
        TextView downloadProgress;
    }

    public View createView(int position, ViewGroup parent) {
        TataApp tataApp = items.get(position);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tata_app_row, parent, false);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        int p;
        if (position >= 0 && position < getCount()) {
            TataApp tataApp = items.get(position);
            p = 1;
        } else {
            p = -1;
        }
        return p;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int position, View view, ViewGroup parent) {
        TataApp tataApp = getItem(position);
        // Only a newly inflated view gets a holder; a recycled view already carries one in its
        // tag, so the typeface is applied once per view.
        if (view == null) {
            view = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (view != null) {
                holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
                holder.title = (TextView) view.findViewById(R.id.title);
                Typeface robotType = ETApplication.getRobotTypeFace();
                if (robotType != null) {
                    if (holder.subtitle != null)
                        holder.subtitle.setTypeface(robotType, Typeface.NORMAL);
                    // title is not null-checked here, unlike subtitle, so the row layout must
                    // contain R.id.title.
                    holder.title.setTypeface(robotType, Typeface.NORMAL);
                }
                holder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
                view.setTag(holder);
            }
        }
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder.title != null)
                holder.title.setText(tataApp.getTitle());
            if (holder.subtitle != null)
                holder.subtitle.setText(tataApp.getSubtitle());
            if (holder.mainimage != null) {
                // Without an image URL the image is cleared, so a recycled view does not keep
                // the previous row's image.
                if (!TextUtils.isEmpty(tataApp.getImgUrl()))
                    ImageManager.bindCircleImage(holder.mainimage, tataApp.getImgUrl(), corner);
                else
                    ImageManager.bindImage(holder.mainimage, tataApp.getImgUrl());
            }

        }
        return view;
    }
}
