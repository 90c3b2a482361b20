package com.tormevex.listen;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tormevex.comment.CommentStatDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup listing the notes of the tapped lines: each line's latest note and how many
 * notes it has. Lines without note text are left out.
 */
public class NoteInfoDialog {
    private Activity context;
    private List<CommentStatDto> commentStatDtos;
    private PopupWindow popupWindow;

    public NoteInfoDialog(Activity context, List<CommentStatDto> commentStatDtos) {
        this.context = context;
        this.commentStatDtos = commentStatDtos;
        initPopWindow();
    }

    private void initPopWindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.listen_note_info_dialog, null);
        popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.default_dialog_show);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        List<String> items = new ArrayList<String>();
        for (CommentStatDto dto : commentStatDtos) {
            if (TextUtils.isEmpty(dto.getContent())) continue;
            items.add(dto.getContent() + "  (" + dto.getCount() + "条笔记)");
        }
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
    }

    /** Shown over the whole screen at x, y; gravity is not read. */
    public void showShare(View v, int x, int y, int gravity) {
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }
}
