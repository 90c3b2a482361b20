/*
 * Binds a list of Comment objects to recycled comment_row views for a ListView. getView fills
 * every part of a row from one comment and looks up a reply's parent in the same list with
 * findComment, to prefix and indent the reply. It also hides the pieces a comment lacks. Clicks
 * never act directly; send passes them to the handler as Messages, so the owner decides how to
 * play a voice or open a reply box.
 */
package com.tormevex.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.R;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.publish.util.PhotoUtils;

import java.util.List;

/**
 * Rows of comments: the author's head and name, the time, the text, an image and a voice bubble.
 * A reply is indented and names the comment it answers. Taps are reported through the handler: the
 * voice bubble as PhotoUtils.PLAY_VOICE (arg1 the row, obj the voice url) and the reply button as
 * PhotoUtils.REPLY_COMMENT (arg1 the row, obj the Comment).
 */
public class CommentAdapter extends BaseAdapter {

    protected Context context;
    protected List<Comment> list;
    protected Handler handler;

    public CommentAdapter(Context context, List<Comment> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    /** The comment in the list with that id, or null. */
    protected Comment findComment(String id) {
        // A linear scan that returns the first match; ids are compared as strings, so "57" finds
        // the comment whose Long id is 57.
        if (list == null || TextUtils.isEmpty(id)) return null;
        for (Comment comment : list) {
            if (id.equals(String.valueOf(comment.getId()))) return comment;
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set on each call, including the hidden and
        // zero-indent cases; otherwise a row would keep an earlier comment's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_row, parent, false);
        }
        final Comment comment = list.get(position);
        ImageView headImage = (ImageView) convertView.findViewById(R.id.headImage);
        TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
        TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
        TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
        TextView translateText = (TextView) convertView.findViewById(R.id.translateText);
        ImageView commentImage = (ImageView) convertView.findViewById(R.id.commentImage);
        TextView voiceBtn = (TextView) convertView.findViewById(R.id.voiceBtn);
        TextView replyBtn = (TextView) convertView.findViewById(R.id.replyBtn);

        ImageManager.bindCircleImage(headImage, comment.getFromImgUrl(), DensityUtil.dip2px(context, 20));
        nameText.setText(TextUtils.isEmpty(comment.getFromLabel()) ? "匿名" : comment.getFromLabel());
        timeText.setText(comment.getCreateTime() > 0 ? TimeUtil.getDate(comment.getCreateTime()) : "");

        String content = comment.getContent() == null ? "" : comment.getContent();
        // Only replies whose parent is in this list get the prefix and indent; a reply whose
        // parent is not loaded looks like a top-level comment.
        Comment parentComment = comment.isReply() ? findComment(comment.getToTargetId()) : null;
        if (parentComment != null) {
            content = "回复 @" + parentComment.getFromLabel() + "：" + content;
        }
        contentText.setText(content);
        contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // Only the left padding changes: 36 dp for a reply and 0 otherwise, with the row's other
        // padding kept.
        int indent = DensityUtil.dip2px(context, parentComment != null ? 36 : 0);
        convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());

        String spoken = spokenText(comment);
        translateText.setText(spoken);
        translateText.setVisibility(TextUtils.isEmpty(spoken) ? View.GONE : View.VISIBLE);

        if (TextUtils.isEmpty(comment.getImgUrl())) {
            commentImage.setVisibility(View.GONE);
        } else {
            commentImage.setVisibility(View.VISIBLE);
            ImageManager.bindImage(commentImage, comment.getImgUrl());
        }

        if (TextUtils.isEmpty(comment.getSpeakUrl())) {
            voiceBtn.setVisibility(View.GONE);
        } else {
            voiceBtn.setVisibility(View.VISIBLE);
            // Integer division floors the seconds and 1 is the minimum, so 2500 ms shows 2 and 400
            // ms shows 1.
            voiceBtn.setText("▶ " + Math.max(1, comment.getSpeakTime() / 1000) + "''");
            // The listener is set only while the button is visible; a recycled row keeps its old
            // listener on a hidden button.
            voiceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(PhotoUtils.PLAY_VOICE, position, comment.getSpeakUrl());
                }
            });
        }

        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // idx records the row before the message goes out, so the receiver can find where
                // the comment sits in the list.
                comment.setIdx(position);
                send(PhotoUtils.REPLY_COMMENT, position, comment);
            }
        });
        return convertView;
    }

    /** The text the speech engine heard in a voice comment; "" when none. */
    protected String spokenText(Comment comment) {
        return comment.getTranslateText() == null ? "" : comment.getTranslateText();
    }

    private void send(int what, int position, Object obj) {
        // With no handler, taps are dropped. In the message, arg1 carries the row, arg2 is unused
        // and obj holds the payload.
        if (handler == null) return;
        Message msg = handler.obtainMessage(what, position, 0, obj);
        handler.sendMessage(msg);
    }
}
