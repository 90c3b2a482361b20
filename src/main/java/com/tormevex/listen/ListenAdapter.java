/*
 * Shows menus with two row layouts: a header row with only menuName, and a menu row with article
 * count, listener count and a rounded image. Rows are read from the list passed to the
 * constructor, which addAll empties and refills before notifying. The view type picks both the
 * layout to inflate and the fields to bind, so a recycled view always matches its row kind.
 */
package com.tormevex.listen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.ListenMenu;

import java.util.List;

/**
 * Menu (album) list over the caller's list. A menu without a category is a header row that shows
 * the category name held in its menuName.
 */
public class ListenAdapter<T> extends ArrayAdapter<ListenMenu> {

    private List<ListenMenu> items;

    public ListenAdapter(Context context, List<ListenMenu> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenMenu getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Replaces the shown menus.
     */
    public void addAll(List<ListenMenu> list) {
        // items is the caller's list, so clearing it clears it for the caller too; if list were
        // that same object, clear would empty both and nothing would be shown.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 a menu row; getViewTypeCount must stay 2 so ListView keeps
        // separate recycled views for each type.
        return getItem(position).getCategory() == null ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListenMenu menu = getItem(position);
        boolean header = getItemViewType(position) == 0;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    header ? R.layout.listen_head_text_row : R.layout.listen_menu_row, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(menu.getMenuName());
        if (header) {
            return convertView;
        }

        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        // Example: num 12 shows "共12篇". A null num or count sets empty text, so a recycled row
        // does not keep old text.
        subtitle.setText(menu.getNum() == null ? "" : "共" + menu.getNum().intValue() + "篇");
        TextView numText = (TextView) convertView.findViewById(R.id.numText);
        numText.setText(menu.getDownloadCount() == null ? "" : menu.getDownloadCount().intValue() + "人在听");
        ImageView mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
        // The image corners use a 4 dp radius, converted to pixels for this screen.
        ImageManager.bindCircleImage(mainimage, menu.getImgUrl(), DensityUtil.dip2px(getContext(), 4));
        return convertView;
    }
}
