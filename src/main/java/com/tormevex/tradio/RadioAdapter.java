/*
 * List adapter that keeps its own Radio list instead of ArrayAdapter's storage, overriding the
 * count and item lookup to read it. Each entry is drawn with one of two layouts: a head row when
 * the radio has no category, otherwise a simple radio row. addAll replaces the contents and
 * notifies the list. getView fills the name, listen count, date and image through a cached
 * ViewHolder.
 */
package com.tormevex.tradio;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.Radio;

import java.util.List;

public class RadioAdapter <T> extends ArrayAdapter<Radio>{
    /**
     * Holds the list passed to the constructor, so addAll and clear also change the caller's list.
     */
    private List<Radio> items;

    public RadioAdapter(Context context, List<Radio> list){
        // Resource id 0 because getView inflates its own layouts and never uses ArrayAdapter's.
        super(context, 0);
        this.items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Radio getItem(int position) {
        // Returns null outside 0..count-1, which the click handlers rely on to ignore invalid
        // positions.
        if (position >= 0 && position < getCount()) return items.get(position);

        return null;
    }

    /**
     * A null category marks a header entry, such as those added by MyRadioFragment.fixListMenu.
     */
    public View createView(int position, ViewGroup parent) {
        if (items.get(position).getCategory() == null)
            return LayoutInflater.from(
                    getContext()).inflate(R.layout.tradio_radio_head_row, parent, false);
        else
            return LayoutInflater.from(
                    getContext()).inflate(R.layout.tradio_radio_file_simple_row, parent, false);
    }

    public int getItemViewType(int position){
        // Type 0 is a header and type 1 is a radio row, matching the two layouts in createView.
        // Together with getViewTypeCount, this ensures a recycled convertView always has the
        // layout its position needs. Out-of-range positions give -1.
        if (position >= 0 && position < getCount()) return (items.get(position).getCategory() == null) ? 0 : 1;
        else return -1;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Replaces rather than appends. For example, with 3 rows, adding 2 leaves 2.
     */
    public void addAll(List<Radio> list){
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes the list only asks for in-range positions, since the binding below dereferences
        // the item unchecked.
        Radio radioData = getItem(position);

        View radioRow = convertView;
        if (convertView == null) {
            radioRow = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if (radioRow != null) {
                holder.subtitle = (TextView) radioRow.findViewById(R.id.subtitle);
                holder.title = (TextView) radioRow.findViewById(R.id.title);
                holder.numText = (TextView) radioRow.findViewById(R.id.numText);
                holder.mainimage = (ImageView) radioRow.findViewById(R.id.mainimage);
                holder.dateText = (TextView) radioRow.findViewById(R.id.dateText);

                radioRow.setTag(holder);
            }
        }

        if (radioRow != null) {
            // The tag set at inflation time. Views missing from a layout stay null and are skipped
            // by the checks below.
            ViewHolder holder = (ViewHolder) radioRow.getTag();

            if (holder.title != null) {
                holder.title.setText(radioData.getName());
            }
            if (holder.subtitle != null) {
                holder.subtitle.setText(getViewTimeStr(radioData.getViewTimes()));
            }
            if (holder.dateText != null) {
                holder.dateText.setText(TimeUtil.getDateMD(radioData.getCreateTime()));
            }

            // A row with no image URL is cleared of the image the recycled view showed before.
            if (holder.mainimage != null && !TextUtils.isEmpty(radioData.getImgUrl())) {
                ImageManager.bindCircleImageCenterCrop(holder.mainimage, radioData.getImgUrl(), DensityUtil.dip2px(getContext(), 4), 1.333f);
            } else {
                ImageManager.bindImage(holder.mainimage, radioData.getImgUrl());
            }
        }

        return radioRow;
    }

    /**
     * Appends the listen-count suffix, so 12 becomes "12次收听".
     */
    public String getViewTimeStr(int time) {
        String s = time + "次收听";
        return s;
    }

    @Override
    public void clear(){
        this.items.clear();
    }

    /**
     * Child views looked up once when a row is inflated, then stored as the row's tag so recycled
     * rows skip findViewById.
     */
    class ViewHolder {
        TextView title, subtitle, numText, dateText;
        ImageView readedIcon, mainimage;
        View topSeparator;
    }

}
