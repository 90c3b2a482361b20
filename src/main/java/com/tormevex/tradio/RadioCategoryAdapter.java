/*
 * Adapts a list of RadioCategory items to grid rows, each showing a capitalized name and an image
 * bound through ImageManager. getCount and getItem read the list passed to the constructor instead
 * of ArrayAdapter's own storage. So a caller that changes that list and then calls
 * notifyDataSetChanged gets updated rows.
 */
package com.tormevex.tradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.RadioCategory;

import java.util.List;

public class RadioCategoryAdapter extends ArrayAdapter<RadioCategory> {
    List<RadioCategory> items;

    public RadioCategoryAdapter(Context context, List<RadioCategory> items) {
        // Passing 0 and no objects leaves ArrayAdapter's internal storage empty, which is why
        // getCount and getItem are overridden.
        super(context, 0);
        this.items = items;
    }

    public View createView(int i, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(
                R.layout.tradio_radio_category_row, parent, false);
        return view;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RadioCategory getItem(int i) {
        // An index outside 0..size-1 returns null instead of throwing.
        if (i >= 0 && i < getCount()) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view already carries its ViewHolder through setTag, so findViewById runs only
        // once per inflated row.
        if (view == null) {
            view = createView(position, parent);
            ViewHolder viewHolder = new ViewHolder();
            if (view != null) {
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
                viewHolder.bgPanel = view.findViewById(R.id.bgpanel);
                view.setTag(viewHolder);
            }
        }
        RadioCategory category = getItem(position);

        if (view != null) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // Capitalize the first letter of the category name
            String str = category.getCategory();
            // For example, "rock" becomes "Rock"; a one-letter name is left as it is.
            if (str.length() > 1) {
                str = "" + Character.toUpperCase(str.charAt(0)) + str.substring(1);
            }

            viewHolder.title.setText(str);
            // The image view is looked up with findViewById and may be absent from the row layout,
            // so binding is skipped when it is null.
            if(viewHolder.mainimage != null){
                ImageManager.bindImage(viewHolder.mainimage,category.getImgUrl());
            }

        }


        return view;
    }

    class ViewHolder {

        TextView label1;
        TextView label2;
        View bgPanel;
        TextView title;
        ImageView mainimage;


    }
}
