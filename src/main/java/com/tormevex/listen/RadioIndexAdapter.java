/*
 * Adapter for the daily radio list, whose rows carry title, duration, category and cover plus a
 * download icon. Like the search adapter, it serves its own list, which addAll replaces wholesale,
 * and it reuses inflated rows through a ViewHolder tag. On each bind the download icon gets a
 * fresh click handler for that row's article. The icon is hidden once ListenDataMan reports the
 * article among its downloads, so redrawing the list is what updates the icons after a download
 * starts.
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
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class RadioIndexAdapter extends ArrayAdapter<ListenActicle> {

    /**
     * Kept by reference; addAll clears and refills this same list.
     */
    private List<ListenActicle> items;

    public RadioIndexAdapter(Context context, List<ListenActicle> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenActicle getItem(int i) {
        // Positions outside the list return null rather than throwing an exception.
        return (i >= 0 && i < getCount()) ? (ListenActicle) items.get(i) : null;
    }

    public void addAll(List<ListenActicle> subBooks) {
        items.clear();
        items.addAll(subBooks);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.listen_radio_index_row, parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list get -1, and every valid position shares type 1.
        if (!(position >= 0 && position < getCount())) {
            return -1;
        }
        ListenActicle subBook = items.get(position);

        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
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

                // The typeface is set only when a row is first inflated; recycled rows keep it.
                Typeface type = ETApplication.getTypeFace();
                if (type != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(type, Typeface.NORMAL);
                    }
                    holder.title.setTypeface(type, Typeface.NORMAL);
                }

                holder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
                holder.downloadimage = (ImageView) view.findViewById(R.id.downloadimage);

                view.setTag(holder);
            }
        }

        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder.title != null) holder.title.setText(subBook.getTitle());
            if (holder.subtitle != null) {
                holder.subtitle.setText(TimeUtil.getTimestr(subBook.getMp3TimeComsume()));
            }
            if (holder.category != null) {
                holder.category.setText(subBook.getTypeName());
            }

            if (holder.mainimage != null && !TextUtils.isEmpty(subBook.getImgUrl())) {
                // A non-empty URL gets a rounded image, with the radius argument of 20 passed as
                // is. An empty URL or a missing image view falls through to bindImage.
                ImageManager.bindCircleImage(holder.mainimage, subBook.getImgUrl(), 20);
            } else {
                ImageManager.bindImage(holder.mainimage, subBook.getImgUrl());
            }

            if (holder.downloadimage != null) {
                // The listener is replaced on every bind, because a recycled view would otherwise
                // keep a handler for the article it showed before.
                holder.downloadimage.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        DownloadUtils.download(subBook, getContext());
                        // Redraws the list so the download check below runs again and can hide the
                        // icon.
                        notifyDataSetChanged();
                    }
                });

                // Visibility is set in both branches, so a recycled row never keeps the previous
                // article's state.
                if (ListenDataMan.getListenDataMan().containDownloadListen(subBook)) {
                    holder.downloadimage.setVisibility(View.GONE);
                } else {
                    holder.downloadimage.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }

    class ViewHolder {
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
        /**
         * The only field beyond the search adapter's holder; it is filled from the downloadimage
         * view when the row has one.
         */
        ImageView downloadimage;
    }
}
