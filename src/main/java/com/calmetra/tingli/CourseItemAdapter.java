/*
 * Fills a list with TataActicle rows showing each title, and gives listen items that already
 * appear in the history store a distinct background. Rows come from the adapter's own list rather
 * than ArrayAdapter's storage, so getCount and getItem are overridden to read it. addAll replaces
 * the contents and rebuilds the read set with one batch history lookup, then getView recycles rows
 * through a ViewHolder tag. For listen items getView converts the raw target map into a
 * ListenActicle and compares its "<id>#listen" key with the read set.
 */
package com.calmetra.tingli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.database.HistoryManager;
import com.tormevex.listen.FileDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CourseItemAdapter extends ArrayAdapter<TataActicle>{
	
	Map<String, String> categoryLabelMap = new HashMap<String, String>();
	
	/**
	 * Weak keys let recycled row views that the list drops be collected without this map holding
	 * them.
	 */
	private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<View, ListenActicle>();
	
	/**
	 * Keyed by mp3 path and only ever given true values; the concurrent map tolerates access from
	 * other threads.
	 */
	private Map<String, Boolean> fileExistMap = new ConcurrentHashMap<String, Boolean>();
	
	private List<TataActicle> items;
	
	/**
	 * Entries have the form "<id>#listen", e.g. id 7 gives "7#listen".
	 */
	private Set<String> readedSet = new HashSet<String>();
	
	public CourseItemAdapter(Context context, List<TataActicle> arrayList) {
        // The ArrayAdapter is created empty with resource 0; all data lives in items, which is the
        // caller's own list and is mutated by addAll.
        super(context, 0);
        this.items = arrayList;
        categoryLabelMap.put("listen", "我的听力");
        categoryLabelMap.put("baike", "我的百科");
        categoryLabelMap.put("read", "我的阅读");
        categoryLabelMap.put("radio", "我的电台");
        categoryLabelMap.put("book", "我的图书");
    }
	
	public void setReadedSet(Set<String> set){
		this.readedSet = set;
	}
	
	public int getCount() {
        return items.size();
    }
	
	public TataActicle getItem(int id) {
    	// Out-of-range positions yield null rather than throwing.
    	if(id < 0 || id >= getCount()){
    		return null;
    	}
        return items.get(id);
    }
	
	/**
     * A function that adds all of the items to the data source
     * @param arrayList An array list of items
     */
    public void addAll(List<TataActicle> arrayList) {
        // Clearing runs first, so passing the adapter's own list leaves it empty.
        this.items.clear();
        items.addAll(arrayList);
        // Clearing also empties any set installed earlier through setReadedSet, since that set is
        // kept by reference.
        readedSet.clear();
        this.readedSet.addAll(getReadedSet(arrayList));
        this.notifyDataSetChanged();
    }
    
    
    /**
     * Builds one "<id>#listen" key per item and asks HistoryManager for all of them at once; the
     * returned articles' ids are rebuilt into keys of the same shape.
     */
    private Set<String> getReadedSet(List<TataActicle> list){
    	List<String> uuidList = new ArrayList<String>();
    	Set<String> readedSet = new HashSet<String>();
	     for(TataActicle tmp : list){
	    	uuidList.add(tmp.getId() + "#listen");
	     }
	     List<TataActicle> readedList = HistoryManager.getInstance().getArticlesByUuids(uuidList);
		 for(TataActicle tmp : readedList){
	    	readedSet.add(tmp.getId()+"#listen");
		 }
		 return readedSet;
    }
    
    /**
     * Inflates a new row view.
     *
     * @param position The position of the item
     * @return The view
     */
    public View createView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false because the ListView attaches the row itself.
        View view = inflater.inflate(R.layout.course_item_row, parent, false);
        return view;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TataActicle itm = getItem(position);
    	// Only freshly inflated rows get a ViewHolder; recycled rows reuse the one already in
    	// their tag.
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
                holder.title.setText(itm.getTitle());
            }
            
            //文件是否存在
            if(itm.isListen()){
             try{
             	// The target is a raw map filled reflectively into a ListenActicle; any failure
             	// here is swallowed and leaves the row's background as it was.
             	ListenActicle listen = (ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map)itm.getTarget());
             	if(FileDownload.isExistFile(listen.getMp3path())){
             		fileExistMap.put(listen.getMp3path(), true);
             	}
             	tempNewsMap.put(convertView, listen);
             	// Same key shape as getReadedSet, so a hit means the history store returned this
             	// id.
             	String uuid = listen.getId() + "#" + "listen";
             	if(readedSet.contains(uuid)){
             		convertView.setBackgroundResource(R.drawable.selector_bg_list_item_history);
             	}else{
             		convertView.setBackgroundResource(R.drawable.selector_bg_list_item);
             	}
            }catch (Exception e) {
            }
           }
        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
    }
}
