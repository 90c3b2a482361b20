/*
 * Adapts ListenActicle items for a menu's file list: an item whose menu id is null uses the
 * listen_head_text_row layout, and any other uses listen_file_row with title, duration, date,
 * download count, category, image and download button. It reads and refills the list passed to its
 * constructor instead of ArrayAdapter's storage. Rows whose mp3 file is missing are tracked in a
 * weak view-to-item map. refreshProgress, called each second from ListenFileListActivity, scans
 * that map to show percentages.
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

public class ListenFileListAdapter extends ArrayAdapter<ListenActicle> {

    /**
     * Maps each bound row lacking its file to the item it shows; weak keys let collected views
     * fall out without cleanup code.
     */
    private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<>();

    private List<ListenActicle> items;

  public ListenFileListAdapter(Context context, List<ListenActicle> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenActicle getItem(int position) {
        // Bounds-checked so ListenFileListActivity's click handler gets null, not an exception,
        // for a position outside the list.
        if (position < 0 || position >= getCount()) {
            return null;
        } else {
            return items.get(position);
        }
    }


    /**
     * Replaces rather than appends: 10 current items and a list of 4 leave 4; notifyDataSetChanged
     * then rebinds the visible rows.
     */
    public void addAll(List<ListenActicle> list) {
        this.items.clear();
        this.items.addAll(list);
        this.notifyDataSetChanged();
    }


    /**
     * The layout choice must agree with getItemViewType, or a recycled convertView could carry the
     * wrong layout's holder.
     */
    public View createView(int position, ViewGroup parent) {
        View view;
        if (items.get(position).getMenuId() == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listen_head_text_row, parent, false);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listen_file_row, parent, false);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1, AdapterView.ITEM_VIEW_TYPE_IGNORE, for out-of-range positions; in-range
        // items give 0 or 1, within getViewTypeCount's 2.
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
        // The holder is built once per inflated view and reused through the tag on every later
        // bind of that view.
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

                vh.numText = (TextView)view.findViewById(R.id.numText);
                vh.mainimage = (ImageView)view.findViewById(R.id.mainimage);
                vh.downloadBtn = (ImageView)view.findViewById(R.id.downloadBtn);
                vh.dateText = (TextView)view.findViewById(R.id.dateText);

                vh.categoryText = (TextView)view.findViewById(R.id.category);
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
                // String concatenation keeps setText from treating the int as a resource id.
                vh.numText.setText("" + item.getDownloadCount());
            }

            // Filled only when the item has a type name, so otherwise a recycled row keeps the
            // category text it showed before.
            if (vh.categoryText != null && item.getTypeName() != null) {
                vh.categoryText.setText(item.getTypeName());
            }

            // With a non-empty URL, bindCircleImageCenterCrop receives 4dp in pixels and a factor
            // of 1.43; otherwise bindImage gets the URL unchanged.
            if (vh.mainimage != null && !TextUtils.isEmpty(item.getImgUrl())) {
               ImageManager.bindCircleImageCenterCrop(vh.mainimage, item.getImgUrl(), DensityUtil.dip2px(getContext(), 4), 1.43F);
            } else {
                ImageManager.bindImage(vh.mainimage, item.getImgUrl());
            }

            // A fresh listener per bind ties the button to the item currently in this row.
            vh.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadUtils.download(item, getContext());
                }
            });

            // A view whose new item is already downloaded drops any older map entry.
            if (FileDownload.isExistFile(item.getMp3path())) {
                // Dropping the view means the next refreshProgress leaves this downloaded row
                // alone.
                vh.downloadBtn.setVisibility(View.GONE);
                vh.downloadProgress.setVisibility(View.GONE);
                tempNewsMap.remove(view);
            } else {
                // Shown again since a recycled row may have hidden it; the progress text changes
                // only in refreshProgress.
                vh.downloadBtn.setVisibility(View.VISIBLE);
                tempNewsMap.put(view, item);
            }
        }
        return view;
    }

    /**
     * Changes views, so it must run on the UI thread; progress comes from DownloadMgr keyed by mp3
     * path.
     */
    public void refreshProgress() {
        for (Map.Entry<View, ListenActicle> entry: tempNewsMap.entrySet()) {
            ListenActicle item = entry.getValue();
            int progress = DownloadMgr.getAdAppMgr().getProgress(item.getMp3path());

            ViewHolder vh = (ViewHolder)entry.getKey().getTag();
            // At 57 the text shows 57% and the button hides; at 100 or above both hide; at 0 or
            // less only the text hides.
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
     * Child views of one row kept as the row's tag; ids absent from a layout leave their fields
     * null.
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
        TextView categoryText;

        TextView downloadProgress;
    }
}
