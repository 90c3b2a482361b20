/*
 * Shows course lessons as title rows, read from a list the caller supplies instead of
 * ArrayAdapter's own storage. addAll replaces that list's contents and rebuilds readedSet from
 * listen history. getView binds each row's title. For listen items it also converts the item's
 * target map into a ListenActicle, stored against the row view.
 */
package com.tormevex.listenline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.database.HistoryManager;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CourseItemAdapter extends ArrayAdapter<TataActicle> {

    Map<String, String> categoryLabelMap = new HashMap<String, String>();
    private List<TataActicle> items;
    /**
     * Weak keys let a row view that the list drops also drop its entry.
     */
    private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<View, ListenActicle>();
    private Map<String, Boolean> fileExistMap = new ConcurrentHashMap<String, Boolean>();

    private Set<String> readedSet = new HashSet<String>();

    public void setReadedSet(Set<String> set) {
        readedSet = set;
    }

    public CourseItemAdapter(Context context, List<TataActicle> objects) {
        // Resource id 0 is passed because createView inflates the rows, and getCount and getItem
        // are overridden to read items.
        super(context, 0);
        // The list is kept by reference, not copied, so the caller that passed it sees every
        // change made here.
        this.items = objects;

        categoryLabelMap.put("listen", "我的听力");
        categoryLabelMap.put("baike", "我的百科");
        categoryLabelMap.put("read", "我的阅读");
        categoryLabelMap.put("radio", "我的电台");
        categoryLabelMap.put("book", "我的图书");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TataActicle getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Clears before adding, so this replaces rather than appends. readedSet is emptied in place,
     * so a set handed in through setReadedSet is changed too.
     */
    public void addAll(List<TataActicle> data) {
        items.clear();
        items.addAll(data);
        this.readedSet.clear();
        readedSet.addAll(getReadedSet(data));
        this.notifyDataSetChanged();
    }

    /**
     * Keys have the form id#listen, for example id 7 gives "7#listen". History is queried once for
     * all keys, and only the articles it returns are marked. So ids 5 and 7, with only 7 in
     * history, yield {"7#listen"}.
     */
    private Set<String> getReadedSet(List<TataActicle> data) {
        List<String> list = new ArrayList<String>();
        Set<String> readedSet = new HashSet<String>();
        for (TataActicle at : data) {
            list.add(at.getId() + "#" + "listen");
        }
        List<TataActicle> listenHistoryActicles = HistoryManager.getInstance()
                .getArticlesByUuids(list);
        for (TataActicle at : listenHistoryActicles) {
            readedSet.add(at.getId() + "#" + "listen");
        }
        return readedSet;
    }

    public View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(
                R.layout.listenline_course_item_row, parent, false);
    }

    class ViewHolder {
        TextView title;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final TataActicle tataActicle = getItem(position);

        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder viewHolder = new ViewHolder();
            if (convertView != null) {
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.title);
                convertView.setTag(viewHolder);
            }

        }
        if (convertView != null) {
            // Views created here always carry a ViewHolder tag, so the cast holds for recycled
            // views too.
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder.title != null) {
                viewHolder.title.setText(tataActicle.getTitle());
            }

            if (tataActicle.isListen()) {
                // A failed conversion is swallowed, so the row still shows its title and just gets
                // no map entry.
                try {
                    ListenActicle listenItem = ReflectionUtil
                            .fillObjectByReflect(ListenActicle.class,
                                    (Map) tataActicle.getTarget());
                    tempNewsMap.put(convertView, listenItem);
                } catch (Exception e) {
                }
            }
        }
        return convertView;
    }
}
