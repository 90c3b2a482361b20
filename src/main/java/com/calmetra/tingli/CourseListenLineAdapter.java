/*
 * Lists FollowRead items as numbered sentence rows. Like CourseItemAdapter, it keeps its own list,
 * overriding getCount and getItem to read it. Row titles depend only on position, so the item
 * content is never shown.
 */
package com.calmetra.tingli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.readfollow.FollowRead;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseListenLineAdapter extends ArrayAdapter<FollowRead>{
	
	Map<String, String> categoryLabelMap = new HashMap<String, String>();
	
	private List<FollowRead> items;
	
	public CourseListenLineAdapter(Context context, List<FollowRead> arrayList) {
        super(context, 0);
        // Holds the caller's list by reference, so addAll changes that list too.
        this.items = arrayList;
        categoryLabelMap.put("listen", "我的听力");
        categoryLabelMap.put("baike", "我的百科");
        categoryLabelMap.put("read", "我的阅读");
        categoryLabelMap.put("radio", "我的电台");
        categoryLabelMap.put("book", "我的图书");
    }
	
	public int getCount() {
        return items.size();
    }
	
	public FollowRead getItem(int id) {
    	// Out-of-range positions yield null rather than throwing.
    	if(id < 0 || id >= getCount()){
    		return null;
    	}
        return items.get(id);
    }
	
	public void addAll(List<FollowRead> arrayList) {
        // Clearing runs first, so passing this adapter's own list leaves it empty.
        this.items.clear();
        items.addAll(arrayList);
        this.notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.course_item_row, parent, false);
        return view;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is fetched but not used; the title comes from the position alone.
        getItem(position);
    	if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView)convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.title != null) {
                // Numbers are one-based, e.g. position 0 shows "句子1".
                holder.title.setText("句子"+(position+1));
            }
     }
     return convertView;
   }

    class ViewHolder {
        TextView title;
    }
}
