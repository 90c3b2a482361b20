/*
 * Binds ListenActicle items to ListView rows of two kinds: a null menu id gives a
 * listen_head_text_row row, and any other value gives a listen_index_row row with title, duration,
 * date, count, category, image and download button. getCount and getItem read the caller's list
 * directly, and addAll refills that list in place. getView records each row whose mp3 file is not
 * on disk in a weak map from view to item. refreshProgress later walks that map to show download
 * percentages.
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
import java.util.Map;
import java.util.WeakHashMap;

public class ListenFileIndexAdapter extends ArrayAdapter<ListenActicle> {

    /**
     * Rows still waiting for their file, keyed by row view; weak keys drop an entry once its view
     * is garbage collected, so refreshProgress visits only live rows.
     */
    private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<>();

    /**
     * Held by reference; ArrayAdapter's own storage is left empty, since super receives no
     * objects.
     */
    private List<ListenActicle> items;

  public ListenFileIndexAdapter(Context context, List<ListenActicle> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenActicle getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        } else {
            return items.get(position);
        }
    }


    /**
     * Overloads ArrayAdapter.addAll(Collection); a List argument selects this version, which
     * replaces the items instead of appending.
     */
    public void addAll(List<ListenActicle> list) {
        this.items.clear();
        this.items.addAll(list);
        this.notifyDataSetChanged();
    }


    /**
     * Uses the same null-menu-id test as getItemViewType, so a recycled convertView always has the
     * layout of the row being bound.
     */
    public View createView(int position, ViewGroup parent) {
        View view;
        if (items.get(position).getMenuId() == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listen_head_text_row, parent, false);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listen_index_row, parent, false);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }

        if (items.get(position).getMenuId() == null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ListenActicle item = getItem(position);

        View view = convertView;
        // Only a newly inflated view gets a holder; a recycled one already carries its holder as
        // the tag, and matching view types mean its fields fit this row.
        if (view == null) {
            view = createView(position, parent);
            ViewHolder vh = new ViewHolder();
            if (view != null) {
                vh.subtitle = (TextView) view.findViewById(R.id.subtitle);
                vh.title = (TextView) view.findViewById(R.id.title);

                Typeface faceche = ETApplication.getTypeFace();
                if (faceche != null) {
                    if (vh.subtitle != null) {
                        vh.subtitle.setTypeface(faceche, Typeface.NORMAL);
                    }
                    vh.title.setTypeface(faceche, Typeface.NORMAL);
                }

                // findViewById gives null for ids the inflated layout lacks, so the bind step
                // checks most holder fields before use.
                vh.numText = (TextView)view.findViewById(R.id.numText);
                vh.category = (TextView)view.findViewById(R.id.category);

                vh.mainimage = (ImageView)view.findViewById(R.id.mainimage);
                vh.downloadBtn = (ImageView)view.findViewById(R.id.downloadBtn);
                vh.dateText = (TextView)view.findViewById(R.id.dateText);

                vh.numText = (TextView)view.findViewById(R.id.numText);
                vh.downloadProgress = (TextView)view.findViewById(R.id.downloadProgress);
                view.setTag(vh);
            }
        }

        if (view != null) {
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh.subtitle != null) {
                vh.subtitle.setText(TimeUtil.getTimestr(item.getMp3TimeComsume()));
            }

            if (vh.title != null) {
                vh.title.setText(item.getTitle());
            }

            if (vh.dateText != null) {
                vh.dateText.setText(TimeUtil.getDateMD(item.getCreateTime()));
            }

            if (vh.numText != null) {
                // Concatenating with an empty string makes the count text; an int passed to
                // setText would be read as a string resource id.
                vh.numText.setText("" + item.getDownloadCount());
            }

            if (vh.category != null) {
                vh.category.setText(item.getTypeName());
            }

            // A non-empty URL goes to bindCircleImageCenterCrop with 4dp converted to pixels and a
            // factor of 1.25; otherwise bindImage gets the URL as it is.
            if (vh.mainimage != null && !TextUtils.isEmpty(item.getImgUrl())) {
               ImageManager.bindCircleImageCenterCrop(vh.mainimage, item.getImgUrl(), DensityUtil.dip2px(getContext(), 4), 1.25F);
            } else {
                ImageManager.bindImage(vh.mainimage, item.getImgUrl());
            }

            // Reset on every bind so a recycled button downloads the item now shown; item is final
            // so the listener can capture it.
            vh.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadUtils.download(item, getContext());
                }
            });

            // A recycled view already in the map is overwritten with its new item; one whose new
            // file exists drops its old entry.
            if (FileDownload.isExistFile(item.getMp3path())) {
                // Removing the view keeps refreshProgress from showing progress again on this
                // already downloaded row.
                vh.downloadBtn.setVisibility(View.GONE);
                vh.downloadProgress.setVisibility(View.GONE);
                tempNewsMap.remove(view);
            } else {
                // Shown again because a recycled view may have had it hidden; the progress text
                // keeps its old state until refreshProgress runs.
                vh.downloadBtn.setVisibility(View.VISIBLE);
                tempNewsMap.put(view, item);
            }
        }
        return view;
    }

    /**
     * Changes views, so it must run on the UI thread; each tracked row's progress is looked up by
     * its item's mp3 path.
     */
    public void refreshProgress() {
        for (Map.Entry<View, ListenActicle> entry: tempNewsMap.entrySet()) {
            ListenActicle item = entry.getValue();
            int progress = DownloadMgr.getAdAppMgr().getProgress(item.getMp3path());

            ViewHolder vh = (ViewHolder)entry.getKey().getTag();
            // At 42 the text reads 42% and the button hides; at 100 or more both hide; at 0 or
            // below only the text hides, leaving the button as getView set it.
            if (progress > 0 && progress < 100) {
                vh.downloadProgress.setText("已下载：" + progress + "%");
                vh.downloadProgress.setVisibility(View.VISIBLE);
                vh.downloadBtn.setVisibility(View.GONE);
            } else if (progress >= 100) {
                vh.downloadProgress.setVisibility(View.GONE);
                vh.downloadBtn.setVisibility(View.GONE);
            } else {
                vh.downloadProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Child views of one row, saved as its tag; a field stays null when the layout has no matching
     * id.
     */
    class ViewHolder {
       TextView subtitle;
       TextView title;
       ImageView readedIcon;
       View topSeparator;

        ImageView mainimage;
        TextView dateText;
        TextView numText;
        ImageView downloadBtn;
        TextView category;

        TextView downloadProgress;
    }
}
