/*
 * Builds on NewListenCategoryAdapter, using its items list and view types, and draws each row
 * either as a group title or as two cells side by side. Each cell gets its own click listener,
 * which opens ListenCategoryActivity with that item's title as the category name.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.ebase.data.ListenCategoryItem;

import java.util.List;

/**
 * Category index over the caller's list: a row without a category is a group title, any other row
 * shows its item and the item paired to its right; tapping an item opens that category.
 */
public class ListenCategoryAdapter<T> extends NewListenCategoryAdapter<T> {

    public ListenCategoryAdapter(Context context, List<ListenCategoryItem> items) {
        super(context, items);
    }

    /**
     * Replaces the shown rows.
     */
    public void addAll(List<ListenCategoryItem> list) {
        // items is the caller's list, so the caller's list is replaced too; passing that same list
        // would leave it empty.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListenCategoryItem item = getItem(position);
        // Type 0 rows use the title layout and all other rows use the two-cell layout, so a
        // recycled view always fits its row type.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listen_category_item_head, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
            return convertView;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listen_category_row, parent, false);
        }
        bindCell((TextView) convertView.findViewById(R.id.title), item);
        // item.right is the cell to the right; when it is null, bindCell hides that cell but keeps
        // its space, so a last item on its own stays in the left column.
        bindCell((TextView) convertView.findViewById(R.id.rightTitle), item.right);
        return convertView;
    }

    private void bindCell(TextView cell, final ListenCategoryItem item) {
        if (item == null) {
            cell.setVisibility(View.INVISIBLE);
            // The listener is cleared because the view may come from a recycled row whose right
            // cell could be clicked.
            cell.setOnClickListener(null);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        cell.setText(item.getTitle());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext is cast to Activity, so the adapter must be created with an Activity;
                // any other context throws ClassCastException on the tap.
                ListenForwardHelper.toListenCategoryActivity((Activity) getContext(), item.getTitle());
            }
        });
    }
}
