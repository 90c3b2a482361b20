/*
 * Binds the padded category list to a grid. Items with no category get a head layout and all
 * others get a cell layout. It reads the caller's list directly rather than ArrayAdapter's own
 * storage, so edits to that list appear after notifyDataSetChanged.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.ebase.data.ListenCategoryItem;

import java.util.List;

public class NewListenCategoryAdapter<T> extends ArrayAdapter<ListenCategoryItem>{
    List<ListenCategoryItem> items;

    public NewListenCategoryAdapter(Context ctx, List<ListenCategoryItem> objects) {
        // No objects are given to the superclass, so getCount and getItem must be overridden to
        // read items.
        super(ctx, 0);
        this.items = objects;
    }

    public int getCount() {
        return items.size();
    }

    public ListenCategoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        ListenCategoryItem item = (ListenCategoryItem) this.getItem(position);
        String cate = item.getCategory();
        // Type 0 maps to the head layout in createView and type 1 to the cell layout;
        // getViewTypeCount must stay 2 to match.
        if(cate == null) return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public View createView(int position, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if(this.getItemViewType(position)==0) {
            return inflater.inflate(R.layout.listen_category_item_head, parent, false);
        } else {
            return inflater.inflate(R.layout.listen_category_item, parent, false);
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // With two view types, the grid recycles only a view of the same type, so the holder built
        // here fits the layout being reused.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
        }

        final ListenCategoryItem item = getItem(position);

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            String title = item.getTitle();
            // A layout with no title view is returned as inflated.
            if (holder.title != null) {
                if (!TextUtils.isEmpty(title)) {
                    holder.title.setText(title);
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String title = item.getTitle();
                            String category = item.getCategory();
                            if(!TextUtils.isEmpty(category)) {
                                // The context is cast to Activity, so the adapter needs an
                                // Activity context; items with an empty category do nothing when
                                // clicked.
                                ListenForwardHelper.toListenCategoryActivity((Activity) getContext(), title);
                            }
                        }
                    });
                } else {
                    // INVISIBLE keeps the cell's space in its row, and clearing the listener stops
                    // a recycled view from acting on the previous item.
                    holder.title.setVisibility(View.INVISIBLE);
                    holder.title.setOnClickListener(null);
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView title;

    }
}
