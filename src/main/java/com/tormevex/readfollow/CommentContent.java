/*
 * Turns the comment-list reply into a flat, threaded list. parseList decodes the JSON and passes
 * the comments to thread, which indexes them by id, groups replies under their target and sorts
 * each group by createTime. It then walks the roots, the orphans and finally everything left over,
 * depth first, so that each comment appears exactly once. Each idx is then renumbered to match the
 * result.
 */
package com.tormevex.readfollow;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.comment.Comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the comment list reply ({"datas":[Comment]}) into the order the screens show it: each
 * top-level comment in the order sent, followed by its thread of replies (replies to a reply
 * follow that reply), oldest reply first. Replies whose parent is not in the list keep their place
 * at the end. Every comment's idx is its position in the result.
 */
public class CommentContent {

    public static List<Comment> parseList(String json) {
        List<Comment> all = new ArrayList<Comment>();
        // Null, empty or unreadable JSON gives an empty list, never an exception.
        if (!TextUtils.isEmpty(json)) {
            try {
                Map map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                if (map != null) {
                    all = ReflectionUtil.fillMapByReflect(Comment.class, map);
                }
            } catch (Exception e) {
                all = new ArrayList<Comment>();
            }
        }
        return thread(all);
    }

    public static List<Comment> thread(List<Comment> all) {
        Map<String, Comment> byId = new HashMap<String, Comment>();
        Map<String, List<Comment>> replies = new HashMap<String, List<Comment>>();
        for (Comment comment : all) {
            if (comment.getId() != null) {
                // Ids are compared as strings, since getToTargetId is a string and getId is turned
                // into one.
                byId.put(String.valueOf(comment.getId()), comment);
            }
        }
        List<Comment> roots = new ArrayList<Comment>();
        List<Comment> orphans = new ArrayList<Comment>();
        for (Comment comment : all) {
            if (!comment.isReply()) {
                roots.add(comment);
            } else if (byId.containsKey(comment.getToTargetId()) && !comment.getToTargetId().equals(String.valueOf(comment.getId()))) {
                List<Comment> children = replies.get(comment.getToTargetId());
                if (children == null) {
                    children = new ArrayList<Comment>();
                    replies.put(comment.getToTargetId(), children);
                }
                children.add(comment);
            } else {
                orphans.add(comment);
            }
        }
        for (List<Comment> children : replies.values()) {
            Collections.sort(children, new Comparator<Comment>() {
                @Override
                public int compare(Comment a, Comment b) {
                    // Ascending createTime; Collections.sort is stable, so comments with equal
                    // times keep the order they were sent in.
                    return a.getCreateTime() < b.getCreateTime() ? -1 : (a.getCreateTime() == b.getCreateTime() ? 0 : 1);
                }
            });
        }
        // E.g. root R, then replies A (time 2) and B (time 1) to R, and C replying to A, come out
        // as R, B, A, C.
        List<Comment> result = new ArrayList<Comment>();
        for (Comment root : roots) {
            addThread(root, replies, result);
        }
        for (Comment orphan : orphans) {
            addThread(orphan, replies, result);
        }
        // Picks up comments that neither earlier pass reached, such as two replies that target
        // each other, and appends them in the order sent.
        for (Comment comment : all) {
            addThread(comment, replies, result);
        }
        for (int i = 0; i < result.size(); i++) {
            result.get(i).setIdx(i);
        }
        return result;
    }

    private static void addThread(Comment comment, Map<String, List<Comment>> replies, List<Comment> result) {
        // Skips comments already placed, which also ends the recursion on reply cycles; the
        // contains check is linear, so the whole pass is quadratic in the list size.
        if (result.contains(comment)) {
            return;
        }
        result.add(comment);
        List<Comment> children = replies.get(String.valueOf(comment.getId()));
        if (children != null) {
            for (Comment child : children) {
                addThread(child, replies, result);
            }
        }
    }
}
