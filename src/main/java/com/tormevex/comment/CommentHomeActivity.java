/*
 * Both open methods put the target id, source and title in the Intent, and the note form adds the
 * line as "quote". onCreate reads these extras and fills the header. It then loads comments
 * through CommentDataMan.listComment. send posts a Comment through addComment and reloads on
 * success. The quote decides both the screen's mode and the toTargetId of what is posted and
 * shown.
 */
package com.tormevex.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.R;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments on one target (an article, source "audio"), newest first, with a box to add one.
 * Opened with a Note it is about one line of the article: the line is quoted on top and the new
 * comment is a note on that line (toTargetId = md5 of the line text, as the article page hashes it).
 */
public class CommentHomeActivity extends ETActivity {

    /**
     * Whole-article mode: no "quote" extra, so lineId gives "0" and every comment on the article
     * is listed.
     */
    public static void open(Activity activity, ListenActicle listenActicle) {
        if (activity == null || listenActicle == null) return;
        Intent intent = new Intent(activity, CommentHomeActivity.class);
        intent.putExtra("targetId", listenActicle.getId());
        intent.putExtra("source", "audio");
        intent.putExtra("title", listenActicle.getTitle());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * Line mode: the note's text becomes the quote that lineId hashes to pick and tag that line's
     * notes.
     */
    public static void open(Activity activity, Note note) {
        if (activity == null || note == null) return;
        Intent intent = new Intent(activity, CommentHomeActivity.class);
        intent.putExtra("targetId", Long.valueOf(note.getTargetId()));
        intent.putExtra("source", note.getTargetType());
        intent.putExtra("title", note.getTargetTitle());
        intent.putExtra("quote", note.getContent());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * A missing extra gives 0 here, so the screen then queries target 0.
     */
    private Long targetId;
    private String source;
    private String quote;
    private ArrayAdapter<String> adapter;
    private EditText contentEdit;
    private TextView descText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_home);
        targetId = getIntent().getLongExtra("targetId", 0);
        source = getIntent().getStringExtra("source");
        quote = getIntent().getStringExtra("quote");

        ((TextView) findViewById(R.id.titleText)).setText(TextUtils.isEmpty(quote) ? "评论" : "笔记");
        TextView quoteText = (TextView) findViewById(R.id.quoteText);
        if (TextUtils.isEmpty(quote)) {
            quoteText.setText(getIntent().getStringExtra("title"));
        } else {
            // The line is shown inside curly quotes; without a quote the article title takes its
            // place.
            quoteText.setText("“" + quote + "”");
        }
        descText = (TextView) findViewById(R.id.desc);
        contentEdit = (EditText) findViewById(R.id.contentEdit);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // First load happens at the end of onCreate, after descText and adapter exist, which
        // refreshComments writes to.
        refreshComments();
    }

    /** The note's line id: the md5 of the line text, normalised as the page's readBrowserApi.md5. */
    private String lineId() {
        // "0" marks a comment on the whole target rather than on one line.
        if (TextUtils.isEmpty(quote)) return "0";
        // Newlines and tabs become spaces before trimming, so "Hi\tthere\n" is hashed as "Hi
        // there". Lower-casing keeps the id comparable with toTargetId in refreshComments.
        return Md5Util.MD5(quote.replace("\n", " ").replace("\t", " ").trim()).toLowerCase();
    }

    private void send() {
        String content = contentEdit.getText().toString().trim();
        // Trimmed text that is empty is never posted.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请输入内容");
            return;
        }
        Comment comment = new Comment();
        // The target id goes to the server as text; toTargetId narrows it to one line or stays
        // "0".
        comment.setTargetId(String.valueOf(targetId));
        comment.setToTargetId(lineId());
        comment.setSource(source);
        comment.setContent(content);
        // The creation time is the device clock at send time.
        comment.setCreateTime(System.currentTimeMillis());
        CommentDataMan.getCommentDataMan().addComment(comment, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object value) {
                // The box is cleared only on success, so the text stays for another try after a
                // failure.
                contentEdit.setText("");
                ToastUtils.show("发表成功");
                refreshComments();
            }

            @Override
            public void onFail(Object key, String msg) {
                ToastUtils.show("发表失败");
            }
        });
    }

    private void refreshComments() {
        // Stays on screen until either callback replaces it.
        descText.setText("正在加载...");
        CommentDataMan.getCommentDataMan().listComment(targetId, source, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object value) {
                // Computed once per reply rather than per comment.
                String line = lineId();
                List<String> items = new ArrayList<String>();
                // The list comes from CommentDataMan's convert, which is never null: it is a
                // reflected list or empty.
                for (Comment comment : (List<Comment>) value) {
                    // A line's notes only, when opened for a line.
                    if (TextUtils.isEmpty(quote) || line.equals(comment.getToTargetId())) {
                        items.add(comment.getContent());
                    }
                }
                // Clear then addAll replaces the old rows instead of appending to them.
                adapter.clear();
                adapter.addAll(items);
                // For example, three matching comments show "共3条"; none shows "暂无评论".
                descText.setText(items.isEmpty() ? "暂无评论" : "共" + items.size() + "条");
            }

            @Override
            public void onFail(Object key, String msg) {
                descText.setText("加载失败");
            }
        });
    }
}
