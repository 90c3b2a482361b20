/*
 * Chooses how a note-stat request ends: with one of two toasts, or with a NoteInfoDialog that is
 * given the whole list.
 */
package com.tormevex.listen;

import android.text.TextUtils;

import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.CommentStatDto;

import java.util.List;

/**
 * The note stats of the tapped lines: shown in the note dialog when any carries text, "no notes"
 * when none does, a failure toast when nothing came back.
 */
class ListenerBrowserFragment$18 implements DataCallBack<List<CommentStatDto>> {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$18(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void dataCallBack(ETNetError err, List<CommentStatDto> list) {
        // err is never read; only a null or empty list counts as a failure.
        if (list == null || list.size() == 0) {
            ToastUtils.show("获取笔记失败");
            return;
        }
        // One line with note text is enough to open the dialog. The dialog drops lines without
        // text, so three stats where only one has text show one row.
        for (CommentStatDto dto : list) {
            if (!TextUtils.isEmpty(dto.getContent())) {
                new NoteInfoDialog(fragment.getActivity(), list).showShare(fragment.mWebView, 0, 0, 0);
                return;
            }
        }
        ToastUtils.show("暂无笔记");
    }
}
