/*
 * Binds Msg items to rows showing the sender's icon and name, the formatted content, a source
 * label, the time, an unread marker and a like count. The list is the activity's list held by
 * reference; rows are inflated once and their child views cached in a ViewHolder tag. Each bind
 * attaches a click listener that marks the message read by its time and opens its target through
 * GlobalHelper, and a long-click listener that forwards to the parent AdapterView's item
 * long-click listener. Like counts live only in commentMaps in memory, keyed by the message id as
 * a string.
 */
package com.tormevex.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.EToolUtils;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.user.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Msg> items;
    /**
     * Message id as a string mapped to a like count; it starts empty, so every id reads as 0 until
     * setUps runs.
     */
    private Map<String, Integer> commentMaps = new HashMap<String, Integer>();
    Context context;

    public MsgListAdapter(Context context, List<Msg> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Msg getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, which the long-click forwarding below also passes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so ListView attaches the row itself.
        View listItemView = inflater.inflate(R.layout.msg_new_row, parent, false);
        return listItemView;
    }

    class ViewHolder {

        ImageView userIcon;
        TextView title;
        TextView tipIcon;
        TextView userName;
        TextView commentItemTime;
        ImageView mainimage;
        ImageView readedIcon;
        TextView numText;
        TextView dateText;
        TextView source;

        ImageView zanImage;
        TextView zanText;
        ImageView commentImage;
        View topSeparator;
        ImageView downloadBtn;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        //每一行信息的展示的
        final Msg item = getItem(position);
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            // Views missing from the layout leave their holder fields null, which the null checks
            // below allow for.
            if (convertView != null) {
                holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.tipIcon = (TextView) convertView.findViewById(R.id.tipIcon);
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.source = (TextView) convertView.findViewById(R.id.source);

                //点赞
                holder.zanText = (TextView) convertView.findViewById(R.id.zanText);
                holder.zanImage = (ImageView) convertView.findViewById(R.id.zanImage);
                holder.commentImage = (ImageView) convertView.findViewById(R.id.commentImage);

                // Fonts are set only when a row is inflated; recycled rows keep them.
                FontUtils.populateRobotLight(holder.userName);
                FontUtils.populateRobotLight(holder.title);

                convertView.setTag(holder);
            }
        }


        if (convertView != null) {
            ViewHolder holder = (ViewHolder) (convertView.getTag());

            if (holder.title != null) {
                // Hidden first so a recycled row does not keep stale text when this message has no
                // content.
                holder.title.setVisibility(View.GONE);

                // An exception from any step here is printed and the rest of this block is
                // skipped; binding then goes on below.
                try {
                    if (item.getContent() != null) {
                        holder.title.setText(item.toFormatContent());
                        holder.title.setVisibility(View.VISIBLE);
                    }
                    if (holder.commentImage != null) {
                        holder.commentImage.setVisibility(View.GONE);
                    }
                    // getUps gives "0" for an id never counted.
                    holder.zanText.setText(getUps(item.getId()));

                } catch (Exception e) {
                    System.out.println(e);
                }

            }

            // Both the icon and the name are bound to the sender's id on every call, since
            // recycled rows may belong to another sender.
            GlobalHelper.bindToQuanziIndex(holder.userIcon, context, item.getFromId());
            GlobalHelper.bindToQuanziIndex(holder.userName, context, item.getFromId());


            // A non-empty URL gets a circle image; otherwise, including when userIcon is null,
            // bindImage is called with the same URL.
            if (holder.userIcon != null && !TextUtils.isEmpty(item.getFromImgUrl())) {
                ImageManager.bindCircleImage(holder.userIcon, item.getFromImgUrl(), 100);
            } else {
                ImageManager.bindImage(holder.userIcon, item.getFromImgUrl());
            }

            if (holder.userName != null) {
                holder.userName.setText(item.getFromLabel());
            }

            if (holder.source != null) {
                holder.source.setText(EToolUtils.getTypeLabel(item.getSource()));
            }

            if (holder.commentItemTime != null) {
                holder.commentItemTime.setText(TimeUtil.getDateStr(item.getUpdateTime()));
            }


            if (holder.tipIcon != null) {
                // Set both ways because a recycled row may show the previous message's state.
                if (!item.isReaded()) {
                    holder.tipIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.tipIcon.setVisibility(View.GONE);
                }
            }


            // A new listener is attached on each bind so it captures this position's item.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the stored row is updated; this item object is left as is, so the
                    // marker changes after the list is reloaded.
                    MsgSQLDataMan.getDbDataManager().setMsgReadedByTime(item.getUpdateTime());
                    GlobalHelper.open(item.getTargetId(), item.getSource(), context);
                }
            });


            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // the row takes the touches, so it hands its long press to the list's listener
                    AdapterView.OnItemLongClickListener listener = ((AdapterView<?>) parent).getOnItemLongClickListener();
                    // Returns false when the list has no listener, leaving the long press
                    // unconsumed.
                    return listener != null && listener.onItemLongClick((AdapterView<?>) parent, v, position, position);
                }
            });


        }

        return convertView;

    }


    /**
     * After two setUps calls for an id, this returns "2".
     */
    private String getUps(Long id) {
        Integer ups = commentMaps.get(String.valueOf(id));
        if (ups == null) ups = 0;
        return String.valueOf(ups);
    }

    /**
     * An id with no entry gets none written; assigning 0 to the local variable stores nothing.
     */
    private void cancelUps(Long id) {
        Integer ups = commentMaps.get(String.valueOf(id));
        if (ups == null) ups = 0;
        else
            commentMaps.put(String.valueOf(id), ups - 1);
    }


    /**
     * A missing entry counts as 0, so the first call stores 1.
     */
    private void setUps(Long id) {
        Integer ups = commentMaps.get(String.valueOf(id));
        if (ups == null) ups = 0;
        commentMaps.put(String.valueOf(id), ups + 1);
    }


}
