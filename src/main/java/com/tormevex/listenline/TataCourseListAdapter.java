/*
 * Adapts a caller-supplied list of TataActicle items to rows showing the type name, the title, a
 * count followed by "个课程", and an image. The adapter keeps its own reference to that list and
 * gives ArrayAdapter no items, so getCount, getItem and clear all work on that list rather than on
 * the base class's storage. updateTailNews appends items and addNews prepends them, each then
 * notifying the view. getView inflates a row only when none is recycled and caches its child views
 * in a ViewHolder stored as the row's tag.
 */
package com.tormevex.listenline;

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

    /**
     * Holds the caller's list by reference, so the add methods below change the caller's list too.
     */
    List<TataActicle> items;
    public String keyword;

    public TataCourseListAdapter(Context context, List<TataActicle> items) {
        // Passes resource id 0 and no objects; the overridden getCount, getItem and clear make the
        // base class's own item storage irrelevant.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public TataActicle getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is false so the parent's layout params apply while ListView itself attaches
        // the row.
        View listItemView = inflater.inflate(R.layout.listenline_course_menu_row, parent, false);
        return listItemView;
    }

    /**
     * Appends at the end; notifyDataSetChanged runs even when the argument is null.
     */
    public void updateTailNews(List<TataActicle> acticle) {
        if (acticle != null) {
            items.addAll(acticle);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Inserting at indices 0..n-1 keeps the new items in their own order at the top: existing [C]
     * plus [A, B] becomes [A, B, C]. Nothing is notified for a null argument.
     */
    public void addNews(List<TataActicle> acticle) {
        if (acticle != null) {
            for (int i = 0; i < acticle.size(); i++) {
                items.add(i, acticle.get(i));
            }
            this.notifyDataSetChanged();
        }
    }

    class ViewHolder {

        TextView author;
        TextView title;
        TextView subtitle;

        ImageView mainimage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);

            // The holder's fields are filled once per inflated row and reused whenever this row is
            // recycled.
            ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                holder.author = (TextView) convertView.findViewById(R.id.author);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

                convertView.setTag(holder);
            }
        }
        // Looked up on every call, new or recycled row, so a recycled row is fully overwritten
        // with this position's data.
        TataActicle article = items.get(position);

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) (convertView.getTag());

            String title = article.getTitle();

            if (holder.author != null) {
                // An empty type name still sets empty text, clearing what a recycled row showed
                // before.
                String authorText = "";
                if (!TextUtils.isEmpty(article.getTypeName())) {
                    authorText = article.getTypeName();
                }
                holder.author.setText(authorText);
            }

            if (holder.title != null) {
                holder.title.setText(title);
            }

            if (holder.subtitle != null) {
                holder.subtitle.setText(article.getNum() + "个课程");
            }

            if (holder.mainimage != null) {
                ImageManager.bindImage(holder.mainimage, article.getImgUrl());
            }
        }

        return convertView;
    }

    @Override
    public void clear() {
        // Empties the backing list itself; no change notification is sent here.
        items.clear();
    }

}
