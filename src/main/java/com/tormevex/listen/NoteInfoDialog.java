/*
 * Builds its content once, in the constructor: the popup layout is inflated and its list is filled
 * from the given stats. The caller shows it, as ListenerBrowserFragment$18 does with showShare.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormevex.base.view.FullScreenPopup;
import com.tormevex.comment.CommentStatDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup listing the notes of the tapped lines: each line's latest note and how many
 * notes it has. Lines without note text are left out.
 */
public class NoteInfoDialog extends FullScreenPopup {
    private Activity context;
    private List<CommentStatDto> commentStatDtos;

    public NoteInfoDialog(Activity context, List<CommentStatDto> commentStatDtos) {
        this.context = context;
        this.commentStatDtos = commentStatDtos;
        // Must run after both fields are set, because it reads both.
        initPopWindow();
    }

    private void initPopWindow() {
        View contentView = inflatePopup(context, R.layout.listen_note_info_dialog);
        popupWindow.setAnimationStyle(R.style.default_dialog_show);
        List<String> items = new ArrayList<String>();
        for (CommentStatDto dto : commentStatDtos) {
            if (TextUtils.isEmpty(dto.getContent())) continue;
            // Each row is the note text followed by its count; for example, content "Good" with
            // count 3 gives "Good  (3条笔记)".
            items.add(dto.getContent() + "  (" + dto.getCount() + "条笔记)");
        }
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        // The rows are plain strings, and no tap handler is set on the list.
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
    }
}
