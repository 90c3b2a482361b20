/*
 * Adapts a caller-owned list of articles to a grid, reading counts and items from that list
 * instead of the base adapter's own storage. Rows come in two view types: an entry with id -1 is
 * drawn as a category header that links to that category's page, and every other entry is drawn as
 * a titled image cell that opens its target when tapped. New views are inflated by type, and their
 * looked-up children are kept in a `ViewHolder` stored as the view's tag for reuse on later binds.
 */
package com.calmetra.tingli;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ForwardHelper;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenMenu;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenForwardHelper;
import com.tormevex.listen.ListenerBrowserActivity;

import java.util.List;
import java.util.Map;

public class KouyuCourseListAdapter<T> extends ArrayAdapter<TataActicle> {
    /**
     * This holds a reference to the caller's list, not a copy, so changes the caller makes show up
     * after `notifyDataSetChanged`.
     */
    List<TataActicle> items;

    public KouyuCourseListAdapter(Context context, List<TataActicle> items) {
        // Resource 0 and no objects leave the base adapter's own storage empty; `getCount` and
        // `getItem` are overridden to read `items` instead.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TataActicle getItem(int i) {
        return items.get(i);
    }

    /**
     * The layout is chosen by the header check and inflated without attaching to the parent, as
     * `getView` requires.
     */
    public View createView(int position, ViewGroup parent) {
        TataActicle a = (TataActicle) items.get(position);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        if (isHead(a)) {
            return inflater
                    .inflate(R.layout.book_top_category_row, parent, false);
        } else {
            return inflater
                    .inflate(R.layout.kouyu_course_item, parent, false);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Returned types must stay below `getViewTypeCount` (2); the grid then only recycles a
        // view into a row of the same type, so the holder matches the layout.
        TataActicle a = (TataActicle) items.get(position);
        if (isHead(a))
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * An id of -1 marks a header, e.g. `getId() == -1` gives view type 0 and
     * `book_top_category_row`.
     */
    private boolean isHead(TataActicle a) {
        if (a.getId() == -1)
            return true;
        return false;
    }

    class ViewHolder {
        TextView title, title2;
        View item;

        ImageView mainimage, mainimage2;

        View p1, p2;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        if (v == null) {
            v = createView(position, parent);

            // The holder is filled only when a view is first created; views a layout lacks stay
            // null, which the null checks below rely on.
            ViewHolder vh = new ViewHolder();
            if (v != null) {
                vh.title = (TextView) v.findViewById(R.id.title);
                vh.mainimage = (ImageView) v.findViewById(R.id.mainimage);
                vh.p1 = v.findViewById(R.id.p1);
                vh.item = v.findViewById(R.id.item);

                v.setTag(vh);
            }
        }

        final TataActicle item = getItem(position);
        if (v != null) {
            ViewHolder vh = (ViewHolder) v.getTag();
            TataActicle right = null;


            if (item.right != null) {
                right = item.right;
            }

            if (isHead(item)) {
                // The listener is set on each bind, so a recycled header opens the category of the
                // item it now shows, passing that item's type and title.
                if (vh.item != null)
                    vh.item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ForwardHelper.toKouyuCategoryActicleActivity((Activity) getContext(), item.getType(), item.getTitle());
                        }
                    });
                if (vh.title != null && item.getTitle() != null)
                    vh.title.setText(item.getTitle());
            } else {
                if (vh.title != null && item != null)
                    vh.title.setText(item.getTitle());

                // The image is bound only for items with a title; otherwise `p1` is made
                // invisible, which keeps its space in the cell.
                if (vh.mainimage != null) {
                    if (item != null && item.getTitle() != null) {
                        ImageManager.bindImage(vh.mainimage,  item.getImgUrl());
                        vh.p1.setVisibility(View.VISIBLE);
                    } else {
                        vh.p1.setVisibility(View.INVISIBLE);
                    }
                }

                if (vh.title2 != null && right != null)
                    vh.title2.setText(right.getTitle());

                // The listener is reassigned on every bind so a recycled cell opens its current
                // item, not the one it was created for.
                if (vh.p1 != null && item != null)
                    vh.p1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openTarget(item);
                        }
                    });
            }
        }
        return v;
    }

    /**
     * This replaces the contents of the shared list in place; a null argument leaves the list
     * empty.
     */
    public void addBooks(List<TataActicle> books) {
        items.clear();
        if (books != null) {
            items.addAll(books);
            notifyDataSetChanged();
        }
    }

    /**
     * The Activity casts require the adapter to be built with an Activity context. Listen items
     * open the browser by id, and a failure simply repeats that call. Menu items open the
     * collection detail with the whole article, and listen menus have their target map copied into
     * a `ListenMenu` for the file list screen. Exceptions in the last two branches are swallowed,
     * and other kinds are ignored.
     */
    final void openTarget(TataActicle ta) {
        if (ta == null)
            return;

        if (ta.isListen()) {
            try {
                ListenerBrowserActivity.openById(ta.getId(), (Activity) getContext());
            } catch (Exception e) {
                ListenerBrowserActivity.openById(ta.getId(),  (Activity) getContext());
            }
        } else if (ta.isTataMenu()) {
            try {
                String.valueOf(ta.getId());
                NewTataCollectionDetailActivity.toNewTataCollectionDetailActivity((Activity) getContext(),ta);
            } catch (Exception e) {

            }
        } else if (ta.isListenMenu()) {
            try {
                ListenMenu m = (ListenMenu) ReflectionUtil.fillObjectByReflect(ListenMenu.class, (Map) ta.getTarget());
                ListenForwardHelper.toListenListFileActivity((Activity) getContext(), m.getId(), m.getMenuName(), m);
            } catch (Exception e) {

            }
        }
    }
}
